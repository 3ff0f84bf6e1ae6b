/*
 * Routes the app to a body module named by the action, or refreshes the body in place when that
 * module is already shown and the action type is not GO_TO_MODULE. Before loading, it keeps the
 * current body's view context and the action's scope type. beforeBodyIsReady later hands these to
 * the new body, along with the request built in execute. The OK result is written only from
 * bodyIsReady, so execute itself finishes the command only on failure. Error codes are 602 for a
 * wrong context, 702 for a missing module uid and 0 when validation, loading or the refresh path
 * fails.
 */
package com.zenravel.core.controller.instruction.routing;

import android.util.Log;

import com.zenravel.client.android.mobyk.activity.IMobyContext;
import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.activity.RootControllerActivity;
import com.zenravel.client.android.mobyk.enums.ActionType;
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

public class GoToModuleCommand extends SimpleCommand implements ICallModuleCommand {

    final private static String TAG = "GoToModuleCommand";
    /**
     * Captured in execute only when a body module exists, and read in beforeBodyIsReady.
     */
    private SimpleContext previousViewContext;
    private ActionScopeType scopeType;
    /**
     * Built in execute and consumed once by beforeBodyIsReady, which nulls it after use.
     */
    private RequestParamsVo mRequestParamsVo;

    @Override
    public void execute(IMobyContext context, Object data) {
        super.execute(context, data);
        boolean isOk = false;
        int errorCode = 0;

        ActionVo action = ((ActionVo) ((Map<String, Object>) data).get("PARAM_ACTION"));

        String modId;
        if (context.getContext() instanceof RootControllerActivity) {

            RootControllerActivity root = ((RootControllerActivity) context.getContext());
            BodyModuleView bodyView = root.getBodyModule();

            if (bodyView != null) {
                previousViewContext = (SimpleContext) bodyView.getViewContext();
                scopeType = action.getActionScopeType();

            }

            modId = action.getViewUid();

            if (modId != null) {
                boolean goToNextModule = true;
                // Module already shown: refresh it in place unless a real module change is requested
                if (bodyView != null && bodyView.containModule(modId) && action.getType() != ActionType.GO_TO_MODULE) {
                    goToNextModule = false;
                }
                mRequestParamsVo = new RequestParamsVo(MobyKActivity.currentApplicationId, action.getRequest());

                if (goToNextModule) {

                    // The && short-circuits, so loadModule is never called when
                    // validEntitiesRequest rejects the request; either false leaves isOk false and
                    // errorCode at 0.
                    isOk = (root.validEntitiesRequest(mRequestParamsVo) && root.loadModule(modId, action.getNextAnimation(), action.getBackAnimation(), action.isClearHistory(), action.isPushInHistory()));
                    // The footer history is changed only after a successful load, and only for a
                    // footer item above zero.
                    if (isOk && action.getSelectFooterItem() > 0) {
                        root.changeHistory(action.getSelectFooterItem(), action.isClearHistory(), action.isPushInHistory());
                    }
                } else if (root.getBodyModule() != null && root.validEntitiesRequest(mRequestParamsVo)) {
                    root.getBodyModule().setRequest(mRequestParamsVo);
                    root.refresh();

                    isOk = true;
                }

            } else {

                Log.e(TAG, "Error : Module is null");
                errorCode = 702;

            }
        } else {
            Log.e(TAG, "Error : Context must be instance of RootControllerActivity");
            errorCode = 602;
        }

        if (!isOk) {
            actionFailed("internal_error", errorCode);
        }
    }

    @Override
    public void beforeBodyIsReady(BodyModuleView module) {
        // The request is handed over once; the field is cleared so a later body does not receive
        // it again.
        module.setRequest(mRequestParamsVo);
        mRequestParamsVo = null;
        if (previousViewContext != null) {

            // SHARE passes the same context instance, so both bodies work on one context; COPY
            // gives the new body a clone; any other scope leaves the body's own context.
            if (scopeType.equals(ActionScopeType.SHARE)) {
                module.setViewContext(previousViewContext);
            } else if (scopeType.equals(ActionScopeType.COPY)) {
                module.setViewContext((SimpleContext) previousViewContext.clone());
            }
        }
    }

    @Override
    public void bodyIsReady(BodyModuleView module, MobytListVo mobyts) {

        actionSucceeded(mobyts);
    }

    protected void actionSucceeded(MobytListVo mobyts) {

        ((Map<String, Object>) getData()).put("PARAM_RESULT", new HashMap<String, String>());

        Map<String, Object> result = new HashMap<>();
        result.put("error_state", ResponseVo.STATE_OK);

        // Entities and total are added only when a list was loaded; a null list yields a bare OK
        // state.
        if (mobyts != null) {
            result.put("entities", mobyts);
            result.put("total", mobyts.getCountTotal());
        }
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
