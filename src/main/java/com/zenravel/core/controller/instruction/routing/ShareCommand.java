/*
 * Runs a share action read from the command data and opens the system share chooser with it.
 * `execute` checks the context, then `prepare` chooses a path by `shareType`. Type 3 downloads the
 * media in the background and caches it before calling `ready`; every other type goes straight to
 * `ready`. `ready` builds an `ACTION_SEND` intent, starts the chooser and reports the outcome.
 * Both `actionSucceeded` and `actionFailed` write their events into the shared data map and then
 * call `finished`.
 */
package com.zenravel.core.controller.instruction.routing;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.zenravel.client.android.mobyk.activity.IMobyContext;
import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.enums.ArgumentType;
import com.zenravel.client.android.mobyk.object.action.ShareActionVo;
import com.zenravel.client.android.mobyk.object.proxy.ResponseVo;
import com.zenravel.client.android.mobyk.services.requestManager.MediaRequestTask;
import com.zenravel.client.android.mobyk.services.requestManager.MediaRequestTaskDelegate;
import com.zenravel.client.android.mobyk.services.requestManager.media.AbstractMediaLoaderManager;
import com.zenravel.client.android.mobyk.utils.IntentUtils;
import com.zenravel.client.android.mobyk.utils.MediaUtils;
import com.zenravel.plugin.proxy.SimpleCommand;

import java.util.HashMap;
import java.util.Map;

public class ShareCommand extends SimpleCommand {
	private static final String TAG = "ShareCommand";

	/**
	 * Fixed base name handed to the cache writer. The name the cache helper returns is stored in
	 * `mediaName` and used later to read the bitmap back.
	 */
	private static final String BASE_NAME_CACHE_MEDIA = "shareMedia.png";
	
	@Override
	public void execute(IMobyContext context, Object data) {
		super.execute(context, data);
		
		// Assumes the command data is a map holding a `ShareActionVo` under "PARAM_ACTION"; any
		// other shape throws a `ClassCastException` here.
		final ShareActionVo actualAction = (ShareActionVo) ((Map<String,Object>)data).get("PARAM_ACTION");
		// The rest of the flow needs a `MobyKActivity` for the loader intents, the media cache and
		// `startActivity`. Any other context ends the command with "internal_error".
		if (context.getContext() instanceof MobyKActivity) {
			prepare((MobyKActivity)context.getContext(), actualAction);
		} else {
			Log.e(TAG, "Error : Context must be instance of MobyKActivity");
			actionFailed("internal_error", 602);
		}
	}
	
	private void prepare(final MobyKActivity activity, final ShareActionVo actualAction) {
		// Share type 3: the media is downloaded and cached before sharing
		if (actualAction.shareType == 3) {
			MediaRequestTask mediaRequestTask = new MediaRequestTask();
			// Both callbacks stop the loader that was shown before the download started, so it is
			// not left on screen. On success the cached name is stored on the action so that
			// `ready` can load the bitmap again.
			mediaRequestTask.delegate = new MediaRequestTaskDelegate() {

				@Override
				public void receiveResult(String url, Bitmap result) {
					actualAction.mediaName = MediaUtils.writeBitmapToCacheWithName(activity, BASE_NAME_CACHE_MEDIA, result);
					IntentUtils.sendStopLoaderIntent(activity);
					ready(activity, actualAction);
				}

				@Override
				public void receiveError(String url, int statusCode) {
					IntentUtils.sendStopLoaderIntent(activity);
					actionFailed("http_error", statusCode);
				}
			};
			IntentUtils.sendShowLoaderIntent(activity);
			// Resolves the action's media value into a URL and downloads it asynchronously; the
			// flow continues only in the delegate callbacks.
			final String imageUrl = AbstractMediaLoaderManager.getMediaUrl(activity, actualAction.getMediaValue(), 0, 0);
			mediaRequestTask.execute(imageUrl);
			
		} else {
			// For type 2 the caller's link is replaced by the store page for this app, built by
			// appending the package name to the store URL.
			if (actualAction.shareType == 2) actualAction.setLinkValue("https://play.google.com/store/apps/details?id="+activity.getPackageName());
			ready(activity, actualAction);
		}
	}
	
	private void ready(final MobyKActivity activity, final ShareActionVo actualAction) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");

		// Non-media shares send text only: the comment and the link joined by a newline. For
		// example, comment "Try this" and link "L" produce "Try this\nL".
		if (actualAction.shareType != 3) {
			shareIntent.putExtra(Intent.EXTRA_TEXT, actualAction.getCommentValue() + "\n" + actualAction.getLinkValue());
		} else {
			Bitmap media = MediaUtils.readBitmapFromCacheWithName(activity, actualAction.mediaName);
			// Copies the cached bitmap into the shared image store so the receiving app can open
			// it by URI. The title is the package name followed by the cached name. A null result
			// means the insert failed.
			String path = MediaStore.Images.Media.insertImage(activity.getContentResolver(), media, activity.getPackageName() + actualAction.mediaName, null);
			if (path == null) {
				Log.e(TAG, "Error : media could not be inserted into the image store");
				actionFailed("internal_error", 602);
				return;
			}
			Uri mediaUri = Uri.parse(path);

			shareIntent.putExtra(Intent.EXTRA_TEXT, actualAction.getCommentValue());
			shareIntent.putExtra(Intent.EXTRA_STREAM, mediaUri);
			// Overrides the "text/plain" type set above, because this path sends an image stream.
			shareIntent.setType("image/png");
			shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		
		setExcludedActivities(shareIntent);
		
		// Success is reported as soon as the chooser is launched, not after the user picks a
		// target.
		activity.startActivity(Intent.createChooser(shareIntent, actualAction.getTitleValue()));
		actionSucceeded();
	}

	public void setExcludedActivities(Intent shareIntent) {
		
	}

	private HashMap<String,String> retrieveFBInfo(Intent shareIntent, ShareActionVo actualAction) {
		HashMap<String,String> result = new HashMap<String,String>();
		result.put(ArgumentType.PLATEFORM.name(), "Facebook");
		if (actualAction.shareType == 2) {
		}
		return result;
	}
	
	private HashMap<String,String> retrieveTwitterInfo(Intent shareIntent, ShareActionVo actualAction) {
		HashMap<String,String> result = new HashMap<String,String>();
		result.put(ArgumentType.PLATEFORM.name(), "Twitter");
		return result;
	}
	
	private HashMap<String,String> retrieveMailInfo(Intent shareIntent) {
		HashMap<String,String> result = new HashMap<String,String>();
		result.put(ArgumentType.COMMENT.name(), shareIntent.getExtras().getString("android.intent.extra.TEXT"));
		return result;
	}

	private HashMap<String,String> retrieveSmsInfo(Intent shareIntent) {
		HashMap<String,String> result = new HashMap<String,String>();
		result.put(ArgumentType.PLATEFORM.name(), "Sms");
		result.put(ArgumentType.COMMENT.name(), shareIntent.getExtras().getString("sms_body"));
		return result;
	}
	
	/**
	 * Stores an empty result map and an OK event state in the shared data map, then ends the
	 * command.
	 */
	protected void actionSucceeded() {
		HashMap<String,String> mapResult = new HashMap<String,String>();
		((Map<String,Object>)getData()).put("PARAM_RESULT", mapResult);
		Map<String,Object> mapEvent = new HashMap<String,Object>();
		mapEvent.put("error_state", ResponseVo.STATE_OK);
		((Map<String,Object>)getData()).put("PARAM_EVENTS", mapEvent);
		finished();
	}
	
	/**
	 * Records a KO state together with the given error type and code, for example "http_error"
	 * with the download's HTTP status code, then ends the command.
	 */
	protected void actionFailed(String error_type, int error_code) {
		Map<String,Object> mapEvent = new HashMap<String,Object>();
		mapEvent.put("error_state", ResponseVo.STATE_KO);
		mapEvent.put("error_type", error_type);
		mapEvent.put("error_code", error_code);
		((Map<String,Object>)getData()).put("PARAM_EVENTS", mapEvent);
		finished();
	}
}
