/*
 * Selects the footer item of a MobyKActivity at the index given by the action's
 * getSelectFooterItem(). It fails with internal_error 601 when the context is of another type and
 * also when the activity has no footer module. Otherwise it reports success with an empty result
 * map. Each path ends in finished() before execute returns.
 */
package com.zenravel.core.controller.instruction.routing;

import android.util.Log;

import com.zenravel.client.android.mobyk.activity.IMobyContext;
import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.object.action.ActionVo;
import com.zenravel.client.android.mobyk.object.proxy.ResponseVo;
import com.zenravel.client.android.mobyk.view.module.FooterModuleView;
import com.zenravel.plugin.proxy.SimpleCommand;

import java.util.HashMap;
import java.util.Map;

public class SelectFooterItemCommand extends SimpleCommand {
    private static final String TAG = "SelectFooterItemCommand";

    @Override
    public void execute(IMobyContext context, Object data) {
        super.execute(context, data);
        ActionVo action = (ActionVo) ((Map<String, Object>) data).get("PARAM_ACTION");
        boolean isOk = true;
        int errorCode = 0;
        if (context.getContext() instanceof MobyKActivity) {

            // An activity without a footer module is treated as a failure with code 601 rather
            // than as a no-op.
            if (((MobyKActivity) context.getContext()).getFooterModule() != null) {
                selectFooterIndex(((MobyKActivity) context.getContext()).getFooterModule(), action.getSelectFooterItem());
            } else {
                isOk = false;
                errorCode = 601;
            }
        } else {
            Log.e(TAG, "Error : Context must be instance of MobyKActivity");
            // This code is the same 601 as the missing-footer case, so the two failures cannot be
            // told apart by error code.
            errorCode = 601;
            isOk = false;
        }

        if (isOk) {
            actionSucceeded();
        } else {
            actionFailed("internal_error", errorCode);
        }
    }

    /**
     * Passes the index to FooterModuleView.selectIndex unchanged; this method does no range check
     * of its own.
     */
    public void selectFooterIndex(FooterModuleView footerModuleView, int index) {
        footerModuleView.selectIndex(index);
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
