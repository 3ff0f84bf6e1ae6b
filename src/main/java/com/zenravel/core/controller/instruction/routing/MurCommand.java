/*
 * Passes the ActionVo found under "PARAM_ACTION" to the authenticate service of a
 * RootControllerActivity and learns the outcome later through a CommandListener. Success and
 * failure both write an events map under "PARAM_EVENTS", with "error_state" set to STATE_OK or
 * STATE_KO, and then call finished(). A context of any other type fails at once with
 * internal_error 602, and no action runs.
 */
package com.zenravel.core.controller.instruction.routing;

import android.util.Log;

import com.zenravel.client.android.mobyk.activity.IMobyContext;
import com.zenravel.client.android.mobyk.activity.RootControllerActivity;
import com.zenravel.client.android.mobyk.object.action.ActionVo;
import com.zenravel.client.android.mobyk.object.proxy.ResponseVo;
import com.zenravel.client.android.mobyk.services.abstr.CommandListener;
import com.zenravel.plugin.proxy.SimpleCommand;

import java.util.HashMap;
import java.util.Map;

public class MurCommand extends SimpleCommand {
    private static final String TAG = "MurCommand";

    @Override
    public void execute(IMobyContext context, Object data) {
        super.execute(context, data);

        // The data object is cast to a map, so callers must pass a Map whose "PARAM_ACTION" entry
        // is an ActionVo.
        final ActionVo action = (ActionVo) ((Map<String, Object>) data).get("PARAM_ACTION");
        boolean isOk = true;
        int errorCode = 0;
        if (context.getContext() instanceof RootControllerActivity) {

            RootControllerActivity root = (RootControllerActivity) context.getContext();
            // execute returns before the outcome is known, and finished() is called later from
            // commandHasFailed or commandHasSucceeded. The completed and canceled callbacks write
            // nothing and do not call finished().
            root.getAuthenticateService().executeAction(action, new CommandListener() {
                @Override
                public void commandIsCompleted(String commandName) {

                }

                @Override
                public void commandIsCanceled(String commandName) {

                }

                @Override
                public void commandHasFailed(int errorCode) {
                    // Codes of 900 and above count as internal errors and lower ones as HTTP
                    // errors. For example, 404 gives http_error with code 404, and 950 gives
                    // internal_error with code 950.
                    actionFailed(errorCode >= 900 ? "internal_error" : "http_error", errorCode);
                }

                @Override
                public void commandHasSucceeded(Object result) {
                    actionSucceeded();
                }
            });
        } else {
            Log.e(TAG, "Error : Context must be instance of RootControllerActivity");
            errorCode = 602;
            isOk = false;
        }

        // isOk is false only after the wrong-context branch; otherwise the listener reports the
        // result.
        if (!isOk) {
            actionFailed("internal_error", errorCode);
        }
    }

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
