/*
 * Loads a page of mobyts for a RequestParamsVo and reports a ResponseVo through setData and
 * finished. execute dispatches on request type. Platform and connector requests start an
 * asynchronous request task with this command as delegate and resume in receiveResult or
 * receiveError. Context requests resolve a path locally, filter it through MobytsHelper and
 * succeed at once. The mobyts already in the request are the list new results are appended to, and
 * their count is the paging offset.
 */
package com.zenravel.client.android.mobyk.services.mobyts.command;

import android.util.Log;

import com.zenravel.client.android.mobyk.activity.IMobyContext;
import com.zenravel.client.android.mobyk.activity.RootControllerActivity;
import com.zenravel.client.android.mobyk.enums.ConnectorModeEnum;
import com.zenravel.client.android.mobyk.facade.accessor.RootContentAccessorFacade;
import com.zenravel.client.android.mobyk.object.mobyt.MobytListVo;
import com.zenravel.client.android.mobyk.object.mobyt.MobytVo;
import com.zenravel.client.android.mobyk.object.mobyt.RequestParamsVo;
import com.zenravel.client.android.mobyk.object.proxy.ResponseVo;
import com.zenravel.client.android.mobyk.services.mobyts.MobytProxy;
import com.zenravel.client.android.mobyk.services.mobyts.MobytsHelper;
import com.zenravel.client.android.mobyk.services.requestManager.MobytRequestTask;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTask;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTaskDelegate;
import com.zenravel.client.android.mobyk.services.requestManager.connector.ConnectorSearchRequestTask;
import com.zenravel.client.android.mobyk.services.requestManager.connector.MobytSearchConnectorRequestTask;
import com.zenravel.client.android.mobyk.utils.PropertiesUtil;
import com.zenravel.connector.user.IUserSession;
import com.zenravel.plugin.path.parser.PathParser;
import com.zenravel.plugin.proxy.SimpleCommand;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LoadMobytCommand extends SimpleCommand implements RequestTaskDelegate {

    private static final String TAG = "LoadMobytCommand";

    /**
     * Weak so the command does not hold the activity; getRoot() returns null once it has been
     * collected.
     */
    private WeakReference<RootControllerActivity> rootWeakRef;

    /**
     * Pending request task, kept so cancel can detach and stop it.
     */
    private MobytRequestTask task;
    /**
     * Results so far, seeded from the request and extended by succeeded.
     */
    private MobytListVo mobyts;

    @Override
    public void execute(IMobyContext context, Object data) {
        super.execute(context, data);
        // Any other context fails with MOBYTS_ERROR_BAD_REQUEST_TYPE.
        if(context.getContext() instanceof  RootControllerActivity) {
            rootWeakRef = new WeakReference<RootControllerActivity>((RootControllerActivity) context.getContext());

            RequestParamsVo requestTask = (RequestParamsVo) data;
            mobyts = requestTask.getMobyts();

            switch (requestTask.getRequest().getRequestType()) {
                case PLATFORM : executePlatformRequest(requestTask);
                    break;
                case CONTEXT : executeContextRequest(requestTask);
                    break;
                case CONNECTOR: executeConnectorRequest(requestTask);
                    break;
                default: failed(MobytProxy.MOBYTS_ERROR_BAD_REQUEST_TYPE);
                    break;
            }
        }
        else{
            Log.e(TAG, "Error : Context must be instance of RootControllerActivity");
            failed(MobytProxy.MOBYTS_ERROR_BAD_REQUEST_TYPE);
        }
    }

    private RootControllerActivity getRoot() {
        return rootWeakRef.get();
    }

    @Override
    public void cancel() {
        if(task != null){
            // The delegate is cleared first so a late result cannot call back after cancelling.
            task.delegate = null;
            task.cancel(true);
            task = null;
        }
        super.cancel();
    }

    private void executeConnectorRequest(RequestParamsVo requestTask) {
        IUserSession userSession = null;
        // A user session is passed only when logged in; otherwise the task gets null.
        if (getRoot() != null && getRoot().getAuthenticateService() != null && getRoot().getAuthenticateService().isLogged()) {
            userSession = getRoot().getAuthenticateService().getUserSession().getUserSessionDescription();
        }
        ConnectorModeEnum mode = PropertiesUtil.getConnectorMode(getRoot());
        Log.d(TAG, "[getRequestTaskInstance] connectorMode: " + mode);
        // REMOTE_SERVER pages with the request's connector pagination; any other mode pages by the
        // current list's next token, or "" for a first load.
        switch (mode){
            case REMOTE_SERVER: task = new MobytSearchConnectorRequestTask(getRoot(), requestTask.getRequest().getConnectorAction().getConnectorPaginate(), userSession);
                break;
            default : String token = "";
                if(mobyts != null){
                    token = mobyts.getNextToken();
                }
                task = new ConnectorSearchRequestTask(getRoot(), token, userSession);
                break;
        }
        task.delegate = this;

        // Offset is the number already loaded: with 20 mobyts held, the next page starts at 20.
        int start = 0;
        if(mobyts != null && mobyts.getMobytList() != null){
            start = mobyts.getMobytList().size();
        }
        requestTask.setStart(start);
        requestTask.setMax(PropertiesUtil.getMaxMobyts(getRoot()));

        // Only exceptions thrown while starting the task fail here with 1001; asynchronous errors
        // arrive through receiveError.
        try {
            task.getMobyts(getRoot(), requestTask);
        } catch (Exception e) {
            Log.e(TAG, "[getMobytFamilyWithFields] failed to getMobyts", e);
            failed(MobytProxy.MOBYTS_ERROR_RESPONSE_EXCEPTION);
        }
    }

    private void executeContextRequest(RequestParamsVo requestTask) {
        RootContentAccessorFacade facade = getRoot().getFacadeAccessor();
        facade.setParamEvents(requestTask.getEventParams());
        PathParser parser = new PathParser(facade);
        // A List, a Map's values or a MobytListVo's contents are filtered and sorted, while a
        // single MobytVo is added unfiltered. Any other type, or null, yields an empty list for
        // the entity. This local list shadows the field and is appended to it by succeeded.
        Object res = parser.parse(requestTask.getRequest().getVariableEntity());
        MobytListVo mobyts = new MobytListVo(requestTask.getEntity());
        if(res != null) {
            if(List.class.isAssignableFrom(res.getClass())) {
                mobyts.pushMobyts(MobytsHelper.filterMobytsArray((List) res, requestTask, facade));
            }
            else if(Map.class.isAssignableFrom(res.getClass())) {
                mobyts.pushMobyts(MobytsHelper.filterMobytsArray(((Map)res).values(), requestTask, facade));
            }
            else if(MobytVo.class.isAssignableFrom(res.getClass())) {
                mobyts.addMobyt((MobytVo) res);
            }
            else if(MobytListVo.class.isAssignableFrom(res.getClass())) {
                ArrayList<MobytVo> res1 = ((MobytListVo) res).getMobytList();
                mobyts.pushMobyts(MobytsHelper.filterMobytsArray(res1, requestTask, facade));
            }
        }
        succeeded(mobyts);
    }

    private void executePlatformRequest(RequestParamsVo requestTask) {
        task = new MobytRequestTask(getRoot());
        task.delegate = this;

        int start = 0;
        // Here the held list is assumed non-null whenever mobyts is set.
        if(mobyts != null)
            start = mobyts.getMobytList().size();
        requestTask.setStart(start);
        requestTask.setMax(PropertiesUtil.getMaxMobyts(getRoot()));

        try {
            task.getMobyts(getRoot(), requestTask);
        } catch (Exception e) {
            Log.e(TAG, "[getMobytFamilyWithFields] failed to getMobyts", e);
            failed(MobytProxy.MOBYTS_ERROR_RESPONSE_EXCEPTION);
        }
    }

    @Override
    public void receiveResult(String method, Object result) {
        // The task's result is expected to be a MobytListVo.
        succeeded((MobytListVo)result);
    }

    @Override
    public void receiveError(String method, RequestTask.RequestTaskErrorType error, int codeError) {
        failed(codeError);
    }

    protected void succeeded(MobytListVo mobyts) {
        // The first result becomes the list and later pages are appended, so the response always
        // carries everything loaded so far.
        if(this.mobyts == null) this.mobyts = mobyts;
        else{
            this.mobyts.addMobyts(mobyts);
        }
        ResponseVo response = new ResponseVo(this.mobyts);
        setData(response);
        finished();
    }

    protected void failed(int error_code) {
        // Codes of 600 and above, such as 1001, are labelled "internal_error"; lower ones, such as
        // 404, are labelled "http_error".
        ResponseVo response = new ResponseVo(error_code >= 600 ? "internal_error" : "http_error", error_code);
        setData(response);
        finished();
    }
}
