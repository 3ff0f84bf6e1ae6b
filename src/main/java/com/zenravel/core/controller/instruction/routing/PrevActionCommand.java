/*
 * Moves the body module of a MobyKActivity back to its previous mobyt and reports success straight
 * away; any other context reports internal_error 602. Both outcomes write an events map under
 * "PARAM_EVENTS", with "error_state" set to STATE_OK or STATE_KO, and call finished() before
 * execute returns.
 */
package com.zenravel.core.controller.instruction.routing;

import android.util.Log;

import com.zenravel.client.android.mobyk.activity.IMobyContext;
import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.object.proxy.ResponseVo;
import com.zenravel.plugin.proxy.SimpleCommand;

import java.util.HashMap;
import java.util.Map;

public class PrevActionCommand extends SimpleCommand {
    private static final String TAG = "PrevActionCommand";

    @Override
    public void execute(IMobyContext context, Object data) {
        super.execute(context, data);
        if (context.getContext() instanceof MobyKActivity) {

            MobyKActivity preProOverlayFullscreenActivity = (MobyKActivity) context.getContext();
            // Success is reported as soon as this call returns; the command neither waits for nor
            // checks any result of the selection.
            preProOverlayFullscreenActivity.getBodyModule().selectPreviousMobyt();

            actionSucceeded();
        } else {
            Log.e(TAG, "Error : Context must be instance of MobyKActivity");
            actionFailed("internal_error", 602);
        }
    }

    /**
     * The "PARAM_RESULT" entry is an empty map because this action returns no values.
     */
    protected void actionSucceeded() {
        HashMap<String, String> maps = new HashMap<String, String>();
        ((Map<String, Object>) getData()).put("PARAM_RESULT", maps);
        Map<String, Object> result = new HashMap<String, Object>();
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
