/*
 * Keeps the current application's reference lists in memory, seeded from a cached JSON file and
 * refreshed from the network. initializeLastReferentiel loads the file named after the application
 * id, if it exists, and pushes it to the listener. It then always calls updateReferentiels, which
 * downloads a fresh copy, writes it to the same file on a background thread and swaps it in. The
 * listener hears only the first list that becomes available, and later downloads replace the data
 * silently. While nothing is loaded, each download error broadcasts a message and schedules
 * another attempt ten seconds later.
 */
package com.zenravel.client.android.mobyk.services.referentiels;

import android.content.Context;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.enums.AppCommand;
import com.zenravel.client.android.mobyk.object.referentiels.ReferentielListVo;
import com.zenravel.client.android.mobyk.object.referentiels.ReferentielVo;
import com.zenravel.client.android.mobyk.services.requestManager.ReferentielsListRequestTask;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTask;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTaskDelegate;
import com.zenravel.client.android.mobyk.utils.BroadcastUtils;
import com.zenravel.client.android.mobyk.utils.FileUtils;
import com.zenravel.client.android.mobyk.utils.PropertiesUtil;
import com.zenravel.plugin.proxy.BaseProxy;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ReferentielsProxy extends BaseProxy {

	public static final String NAME = "com.zenravel.proxy.referentiels";
	private static final String BASE_FILENAME = "referentiels_app_";
	private ReferentielListener mListener;
	/**
	 * Null until a cached or downloaded list arrives; getReferentiel and isInitialized read it,
	 * and receiveResult uses null to decide whether to notify the listener.
	 */
	private ReferentielListVo referentiels = null;
	/**
	 * Pending retry timer, cancelled and replaced on each error so only one retry is scheduled at
	 * a time.
	 */
	private Timer t = null;
	@Deprecated
	WeakReference<Context> contextRef;

	ReferentielsListRequestTask task;

	public ReferentielsProxy(Context context, String name) {
        super(name);
		contextRef = new WeakReference<>(context);
	}
	
	@Deprecated
	public Context getContext(){
		return contextRef != null ? contextRef.get() : null;
	}

	public interface ReferentielListener {
		public void receiveReferentiel(ReferentielListVo referentiels);
	}

	public void setListener(ReferentielListener listener) {
		mListener = listener;
	}

	/**
	 * Initialise les referentiels
	 */
	public void initializeLastReferentiel() {
		int appId = MobyKActivity.currentApplicationId;
		// On peut initialiser avec un referentiel sauvegarde
		if(fileExist(appId)) {
			JSONObject obj = FileUtils.loadJSONInFile(getContext(), BASE_FILENAME + appId);
			if(obj!=null) {
				referentiels = new ReferentielListVo(obj);
				sendReferentiels(referentiels);
			}
		}
		updateReferentiels(appId);
	}

	private boolean fileExist(int appId) {
		return FileUtils.fileExistMainDir(getContext(), BASE_FILENAME + appId);
	}

	private void sendReferentiels(ReferentielListVo refs) {
		if(mListener!=null)
			mListener.receiveReferentiel(refs);
	}

	private void saveReferentiels(final JSONObject result, final int appId) {
		// Written off the calling thread, under the appId the download was made for.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				FileUtils.saveJsonInFile(getContext(), BASE_FILENAME + appId, result);
			}
		}).start();
	}

	/**
	 * Download le referentiel et le memoriser pour le stocker
	 */
	public void updateReferentiels(final int appId) {
		// Cancelling the running task and detaching its delegate stops a stale request from
		// delivering results or scheduling retries once a new one starts.
		if (task!= null) {
			task.cancel(true);
			task.delegate = null;
			task = null;
		}
		task = new ReferentielsListRequestTask(getContext());
		task.delegate = new RequestTaskDelegate() {

			@Override
			public void receiveResult(String method, Object result) {
				saveReferentiels((JSONObject) result, appId);
				ReferentielListVo refs = new ReferentielListVo((JSONObject) result);
				// Only the first arrival is forwarded; when a cached list was already sent, the
				// fresh one replaces it without a second callback.
				if(referentiels==null) {
					referentiels = refs;
					sendReferentiels(refs);
				} else {
					referentiels = refs;
				}
			}

			@Override
			public void receiveError(String method, RequestTask.RequestTaskErrorType error, int codeError) {
				if(referentiels==null) {
					BroadcastUtils.doBroadcastString(getContext(), AppCommand.SEND_MESSAGE, getContext().getString(getContext().getResources().getIdentifier("http_error", "string", getContext().getPackageName())));
					if(t!=null) {
						t.cancel();
						t = null;
					}
					t = new Timer();
					// The local copy lets the task cancel its own Timer even after t has been
					// replaced.
					final Timer timer = t;
					TimerTask recoTask = new TimerTask() {
						@Override
						public void run() {
							timer.cancel();
							updateReferentiels(appId);
						}
					};
					// Retries after 10000 ms, and this repeats on every error until a list is
					// loaded, since errors are ignored once referentiels is non-null.
					t.schedule(recoTask, 10000);
				}
			}
		};
		task.getReferentiels(appId);
	}

	public ReferentielVo getReferentiel(int referentielIdByFieldId){
		return referentiels != null ? referentiels.getReferentiel(referentielIdByFieldId) : null;
	}

	public boolean isInitialized() {
		// Also true when PropertiesUtil.isReferentialLoaded returns false, so callers need not
		// wait for a list in that case.
		return referentiels != null || !PropertiesUtil.isReferentialLoaded(getContext());
	}
}
