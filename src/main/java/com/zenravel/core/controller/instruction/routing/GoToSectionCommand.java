/*
 * Switches the root activity to a footer section and opens the module named by the action in it. A
 * loader tagged "GOTOSECTIONCOMMAND" is shown from execute until the outcome is reported. Like the
 * module command, it saves the current body's view context and scope type and builds a request
 * that beforeBodyIsReady passes to the new body. Success is reported from bodyIsReady, which finds
 * the root activity through the module and stops the loader; actionFailed stops it on failure.
 * Error codes are 602 for a wrong context and 0 when goToFooterSection returns false.
 */
package com.zenravel.core.controller.instruction.routing;

import android.util.Log;

import com.zenravel.client.android.mobyk.activity.IMobyContext;
import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.activity.RootControllerActivity;
import com.zenravel.client.android.mobyk.object.action.ActionScopeType;
import com.zenravel.client.android.mobyk.object.action.ActionVo;
import com.zenravel.client.android.mobyk.object.mobyt.MobytListVo;
import com.zenravel.client.android.mobyk.object.mobyt.RequestParamsVo;
import com.zenravel.client.android.mobyk.object.proxy.ResponseVo;
import com.zenravel.client.android.mobyk.services.action.command.ICallModuleCommand;
import com.zenravel.client.android.mobyk.view.module.BodyModuleView;
import com.zenravel.plugin.context.SimpleContext;
import com.zenravel.plugin.proxy.SimpleCommand;

import java.util.HashMap;
import java.util.Map;

public class GoToSectionCommand extends SimpleCommand implements ICallModuleCommand {

    final private static String TAG = "GoToSectionCommand";
    private RequestParamsVo mRequestParamsVo;
    private SimpleContext previousViewContext;
    private ActionScopeType scopeType;

    @Override
    public void execute(IMobyContext context, Object data) {
        super.execute(context, data);
        boolean isOk = false;
        int error_code = 0;

        ActionVo action = ((ActionVo) ((Map<String, Object>) data).get("PARAM_ACTION"));
        // Declared outside the if so that actionFailed can tell whether a loader was started: it
        // stays null only in the wrong-context branch, where showLoader never ran.
        RootControllerActivity root = null;
        if (context.getContext() instanceof RootControllerActivity) {

            root = ((RootControllerActivity) context.getContext());

            if (root.getBodyModule() != null) {
                previousViewContext = (SimpleContext) root.getBodyModule().getViewContext();
                scopeType = action.getActionScopeType();
            }

            String modId = action.getViewUid();
            // Stored for beforeBodyIsReady, which passes it to the new body and clears the field.
            mRequestParamsVo = new RequestParamsVo(MobyKActivity.currentApplicationId, action.getRequest());

            // The footer item from the action selects the section, and the view uid picks the
            // module opened in it.
            int sectionId = action.getSelectFooterItem();

            root.showLoader("GOTOSECTIONCOMMAND");

            // A false result fails with error code 0, since error_code changes only in the
            // wrong-context branch.
            isOk = root.goToFooterSection(sectionId, modId, action.getNextAnimation(), action.getBackAnimation(), action.isClearHistory(), action.isPushInHistory());

        } else {
            Log.e(TAG, "Error : Context must be instance of RootControllerActivity");
            error_code = 602;
        }

        if (!isOk) {
            actionFailed(root, "internal_error", error_code);
        }

    }

    @Override
    public void beforeBodyIsReady(BodyModuleView module) {

        module.setRequest(mRequestParamsVo);
        mRequestParamsVo = null;
        if (previousViewContext != null) {

            // SHARE hands over the same context instance, COPY hands over a clone, and any other
            // scope leaves the new body's context untouched; nothing is passed when there was no
            // previous body.
            if (scopeType.equals(ActionScopeType.SHARE)) {
                module.setViewContext(previousViewContext);
            } else if (scopeType.equals(ActionScopeType.COPY)) {
                module.setViewContext((SimpleContext) previousViewContext.clone());
            }
        }
    }

    @Override
    public void bodyIsReady(BodyModuleView module, MobytListVo mobyts) {
        actionSucceeded((RootControllerActivity) module.getRootActivity(), mobyts);
    }

    protected void actionSucceeded(RootControllerActivity root, MobytListVo mobyts) {

        // Uses the same tag as showLoader in execute.
        root.stopLoader("GOTOSECTIONCOMMAND");

        ((Map<String, Object>) getData()).put("PARAM_RESULT", new HashMap<String, String>());

        Map<String, Object> result = new HashMap<String, Object>();
        result.put("error_state", ResponseVo.STATE_OK);
        if (mobyts != null) {
            result.put("entities", mobyts);
            result.put("total", mobyts.getCountTotal());
        }
        ((Map<String, Object>) getData()).put("PARAM_EVENTS", result);

        finished();

    }

    protected void actionFailed(RootControllerActivity root, String error_type, int error_code) {
        if (root != null) {
            root.stopLoader("GOTOSECTIONCOMMAND");
        }
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("error_state", ResponseVo.STATE_KO);
        result.put("error_type", error_type);
        result.put("error_code", error_code);

        ((Map<String, Object>) getData()).put("PARAM_EVENTS", result);
        finished();

    }

}
