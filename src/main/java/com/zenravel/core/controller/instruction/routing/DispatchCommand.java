/*
 * Broadcasts the incoming action's event to the root activity's footer, header and body modules,
 * then writes a result into the shared data map. The data map must carry the action under
 * "PARAM_ACTION" and a script context under "PARAM_SCRIPT_CONTEXT". Each module that is present
 * gets its own ModuleEvent, built from the same action event. When the context is not a
 * RootControllerActivity, nothing is published and the command fails with code 602. Success and
 * failure both end by storing a "PARAM_EVENTS" map and calling finished().
 */
package com.zenravel.core.controller.instruction.routing;

import android.util.Log;

import com.zenravel.client.android.mobyk.activity.IMobyContext;
import com.zenravel.client.android.mobyk.activity.RootControllerActivity;
import com.zenravel.client.android.mobyk.object.action.ActionVo;
import com.zenravel.client.android.mobyk.object.proxy.ResponseVo;
import com.zenravel.client.android.mobyk.view.module.ModuleEvent;
import com.zenravel.plugin.context.IContextContainer;
import com.zenravel.plugin.proxy.SimpleCommand;

import java.util.HashMap;
import java.util.Map;

public class DispatchCommand extends SimpleCommand {

    final private static String TAG = "DispatchCommand";

    @Override
    public void execute(IMobyContext context, Object data) {
        super.execute(context, data);
        boolean isOk = false;
        if (context.getContext() instanceof RootControllerActivity) {

            RootControllerActivity root = ((RootControllerActivity) context.getContext());

            // The action is read once and reused for all three modules; a missing module is
            // skipped rather than treated as an error.
            ActionVo action = ((ActionVo) ((Map<String, Object>) data).get("PARAM_ACTION"));
            if (root.getFooterModule() != null) {
                ModuleEvent event = new ModuleEvent(action.getEvent(), root.getFooterModule());
                root.getFooterModule().publish(event, null, (IContextContainer) ((Map<String, Object>) data).get("PARAM_SCRIPT_CONTEXT"));
            }
            if (root.getHeaderModule() != null) {
                ModuleEvent event = new ModuleEvent(action.getEvent(), root.getHeaderModule());
                root.getHeaderModule().publish(event, null, (IContextContainer) ((Map<String, Object>) data).get("PARAM_SCRIPT_CONTEXT"));
            }
            if (root.getBodyModule() != null) {
                ModuleEvent event = new ModuleEvent(action.getEvent(), root.getBodyModule());
                root.getBodyModule().publish(event, null, (IContextContainer) ((Map<String, Object>) data).get("PARAM_SCRIPT_CONTEXT"));
            }

            // Success does not depend on any module being present: with no footer, header or body,
            // the command still reports OK.
            isOk = true;

            actionSucceeded();

        } else {
            Log.e(TAG, "Error : Context must be instance of RootControllerActivity");
        }

        if (!isOk) {
            actionFailed("internal_error", 602);
        }

    }

    protected void actionSucceeded() {

        // The stored result map is always empty; only "PARAM_EVENTS" carries the OK state.
        HashMap<String, String> maps = new HashMap<String, String>();
        ((Map<String, Object>) getData()).put("PARAM_RESULT", maps);

        Map<String, Object> result = new HashMap<>();
        result.put("error_state", ResponseVo.STATE_OK);
        ((Map<String, Object>) getData()).put("PARAM_EVENTS", result);
        finished();

    }

    protected void actionFailed(String error_type, int error_code) {

        Map<String, Object> result = new HashMap<>();
        result.put("error_state", ResponseVo.STATE_KO);
        result.put("error_type", error_type);
        result.put("error_code", error_code);

        ((Map<String, Object>) getData()).put("PARAM_EVENTS", result);
        finished();

    }
}
