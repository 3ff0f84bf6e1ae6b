/*
 * Asks a RootControllerActivity to refresh and reports the result in one of two ways. It fails at
 * once if the context is of another type or refresh() returns false; otherwise it succeeds later,
 * when bodyIsReady is called through the ICallModuleCommand interface. Both paths write an events
 * map under "PARAM_EVENTS" and call finished(). Between a successful refresh() and that callback,
 * the command stays unfinished.
 */
package com.zenravel.core.controller.instruction.routing;

import android.util.Log;

import com.zenravel.client.android.mobyk.activity.IMobyContext;
import com.zenravel.client.android.mobyk.activity.RootControllerActivity;
import com.zenravel.client.android.mobyk.object.mobyt.MobytListVo;
import com.zenravel.client.android.mobyk.object.proxy.ResponseVo;
import com.zenravel.client.android.mobyk.services.action.command.ICallModuleCommand;
import com.zenravel.client.android.mobyk.view.module.BodyModuleView;
import com.zenravel.plugin.proxy.SimpleCommand;

import java.util.HashMap;
import java.util.Map;

public class RefreshCommand extends SimpleCommand implements ICallModuleCommand {
    private static final String TAG = "RefreshCommand";

    @Override
    public void execute(IMobyContext context, Object data) {
        super.execute(context, data);
        // Both causes of failure share internal_error 602.
        boolean isOk = true;

        if (context.getContext() instanceof RootControllerActivity) {
            RootControllerActivity root = (RootControllerActivity) context.getContext();
            isOk = root.refresh();
        } else {
            Log.e(TAG, "Error : Context must be instance of RootControllerActivity");
            isOk = false;
        }

        // On success the command finishes once the body is ready
        if (!isOk) {
            actionFailed("internal_error", 602);
        }
    }

    @Override
    public void beforeBodyIsReady(BodyModuleView module) {

    }

    @Override
    public void bodyIsReady(BodyModuleView module, MobytListVo currentMobyts) {
        // The mobyts passed in are not inspected; the arrival of this callback alone counts as
        // success.
        actionSucceeded();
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
