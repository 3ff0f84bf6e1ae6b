/*
 * Plays the link of the ActionVo under "PARAM_ACTION". The MPEG-4 format goes to the in-app
 * VideoPlayerActivity, and any other format with a non-empty link is sent out as an ACTION_VIEW
 * intent. Success reports the link and the format name. An empty link outside the MPEG-4 case
 * fails with internal_error 705, and a context that is not a MobyKActivity fails with 602; each
 * path ends in finished().
 */
package com.zenravel.core.controller.instruction.routing;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.zenravel.client.android.mobyk.activity.IMobyContext;
import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.activity.VideoPlayerActivity;
import com.zenravel.client.android.mobyk.enums.ArgumentType;
import com.zenravel.client.android.mobyk.enums.VideoType;
import com.zenravel.client.android.mobyk.object.action.ActionVo;
import com.zenravel.client.android.mobyk.object.proxy.ResponseVo;
import com.zenravel.plugin.proxy.SimpleCommand;

import java.util.HashMap;
import java.util.Map;

/**
 * Command for running internal/external video.
 */
public class RunVideoCommand extends SimpleCommand {
    private static final String TAG = "RunVideoCommand";

    @Override
    public void execute(IMobyContext context, Object data) {
        super.execute(context, data);

        ActionVo action = (ActionVo) ((Map<String, Object>) data).get("PARAM_ACTION");
        if (context.getContext() instanceof MobyKActivity) {

            VideoType videoType = VideoType.getVideoType(action.getFormat());
            // For enums, compareTo returns 0 only for the same constant, so this tests for MPEG_4
            // itself. The link is not checked for emptiness on this path.
            if (VideoType.MPEG_4.compareTo(videoType) == 0) {
                Intent intent = new Intent(context.getContext(), VideoPlayerActivity.class);
                intent.putExtra("video_url", action.getLinkValue());
                context.getContext().startActivity(intent);
            } else if (action.getLinkValue() != null && action.getLinkValue().length() > 0) {
                context.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(action.getLinkValue())));
            } else {
                Log.e(TAG, "Error : Video link is empty");
                actionFailed("internal_error", 705);
                // The return keeps the success report below from running after a failure, so
                // finished() is called only once.
                return;
            }

            // The format reported is videoType.getName(), taken from the parsed enum rather than
            // from the raw format string.
            actionSucceeded(action.getLinkValue(), videoType.getName());
        } else {
            Log.e(TAG, "Error : Context must be instance of MobyKActivity");
            actionFailed("internal_error", 602);
        }
    }

    protected void actionSucceeded(String url, String format) {
        HashMap<String, String> maps = new HashMap<String, String>();
        maps.put(ArgumentType.URL.name(), url);
        maps.put(ArgumentType.FORMAT.name(), format);
        ((Map<String, Object>) getData()).put("PARAM_RESULT", maps);
        Map<String, Object> result = new HashMap<String, Object>();
        // The link appears twice: under the URL name in "PARAM_RESULT" and as "result_video" in
        // the events map.
        result.put("result_video", url);
        result.put("error_state", ResponseVo.STATE_OK);
        ((Map<String, Object>) getData()).put("PARAM_EVENTS", result);

        finished();
    }

    protected void actionFailed(String error_type, int error_code) {
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("error_state", ResponseVo.STATE_KO);
        result.put("error_type", error_type);
        result.put("error_code", error_code);
        ((Map<String, Object>) getData()).put("PARAM_EVENTS", result);
        finished();
    }
}
