/*
 * Sends a collected mobyt through a connector with a shorter chain than
 * ConnectorCollectRequestTask. After writing the family ID and any user UID into the mobyt JSON,
 * it resolves only the family from the shared ConnectorCache, loading all families there on a
 * miss. It then starts a ConnectorLocalRequestTask with no connector setting and no Settings. That
 * task gets only the controller looked up by connectorUid, the family mapping and the locally
 * loaded parser and customiser. Family errors and task errors go to makeError; a task result goes
 * to the inherited delegate under "collect/send".
 */
package com.zenravel.client.android.mobyk.services.requestManager.connector;

import android.content.Context;
import android.util.Log;

import com.zenravel.appconnector.controller.ConnectorController;
import com.zenravel.appconnector.model.mobyt.family.MobytFamilyVo;
import com.zenravel.appconnector.settings.ConnectorSetting;
import com.zenravel.appconnector.task.ConnectorLocalRequestTask;
import com.zenravel.client.android.mobyk.activity.IMobyContext;
import com.zenravel.client.android.mobyk.factory.ComponentFactory;
import com.zenravel.client.android.mobyk.object.mobyt.MobytVo;
import com.zenravel.client.android.mobyk.services.requestManager.CollectMobytRequestTask;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTask;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTaskDelegate;
import com.zenravel.client.android.mobyk.utils.ConnectorUtils;
import com.zenravel.client.android.mobyk.utils.RequestParamFactory;
import com.zenravel.connector.helper.ICustomDelegate;
import com.zenravel.connector.model.RequestParam;
import com.zenravel.connector.model.settings.Settings;
import com.zenravel.connector.user.IUserSession;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectorProdCollectRequestTask extends CollectMobytRequestTask {

    private static final String TAG = "ProdConnectorCollectTsk";
    private ConnectorCache cache;

    public ConnectorProdCollectRequestTask(Context context, IUserSession userSession) {
        super(context, userSession);
        // Same singleton as the other collect task, so families cached by either are seen by both.
        cache = ConnectorCache.getInstance();
    }

    @Override
    public void collectMobyt(IMobyContext context, final int appId, final int famId, final String userId, final MobytVo mobyt, final String connectorUid) {
        JSONObject json = mobyt.getJSON();
        try {
            // If the "mobyt" object is missing, the exception is only printed and the collect
            // continues without the stamps.
            json.getJSONObject("mobyt").put("@famId", famId);

            if(userId != null) {
                json.getJSONObject("mobyt").put("@userUid", userId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // On a miss the cache fills its family map and calls back with the entry for famId, which
        // may be null.
        if (!cache.isFamilyExist(famId)) {
            RequestTaskDelegate delegate = new RequestTaskDelegate() {
                @Override
                public void receiveResult(String method, Object result) {
                    // The family goes straight to the connector; no connector setting or Settings
                    // step follows.
                    executeConnector(appId, (MobytFamilyVo) result, mobyt, connectorUid);
                }

                @Override
                public void receiveError(String method, RequestTask.RequestTaskErrorType error, int statusCode) {
                    makeError(error, statusCode);
                }
            };
            cache.getFamilies(getContext(), delegate, appId, famId);
        } else {
            // On a cache hit, execution starts at once on the caller's thread.
            executeConnector(appId, cache.getCacheFamilies(famId), mobyt, connectorUid);
        }
    }

    /**
     * Executes the task to send the {@code Mobyt} to the {@code connectorUid}
     *
     * @param appId      Application ID
     * @param mobytFamily {@link MobytFamilyVo}
     * @param mobyt      Collected mobyt
     */
    private void executeConnector(int appId, MobytFamilyVo mobytFamily, MobytVo mobyt, String connectorUid) {
        // Any exception while building or starting the task is logged and reported to the caller
        // as an error.
        try {
            RequestParam params = RequestParamFactory.buildParams(mobyt);
            ICustomDelegate customDelegate = ComponentFactory.getInstance().getCustomContext();
            // Left null, so the task has no connector setting, and the controller is chosen from
            // connectorUid alone.
            ConnectorSetting connectorSetting = null;
            ConnectorController connectorController = ComponentFactory.getInstance().getConnectorController(getContext(), connectorUid);
            ConnectorLocalRequestTask task = new ConnectorLocalRequestTask(connectorController, appId, connectorSetting, params, customDelegate, userSession);
            task.setMappingFamily(mobytFamily);
            task.setCustomParser(ConnectorUtils.loadCustomParser(getContext()));
            task.setMobytCustomiser(ConnectorUtils.loadMobytCustomiser(getContext()));
            // Also left null; the task runs without a Settings object.
            Settings settings = null;
            task.setSettings(settings);
            task.setRequestDelegate(new com.zenravel.appconnector.task.generic.RequestTaskDelegate() {
                @Override
                public void receiveResult(String method, Object result) {
                    // When the inherited delegate is unset, a success is not reported, while
                    // errors still reach makeError.
                    if (delegate != null) {
                        delegate.receiveResult("collect/send", result);
                    }
                }

                @Override
                public void receiveError(String method, com.zenravel.appconnector.task.generic.RequestTask.RequestTaskErrorType requestTaskErrorType, int statusCode) {
                    // Any error type from the connector task is reported as CONNEXION_ERROR with
                    // its status code.
                    makeError(RequestTask.RequestTaskErrorType.CONNEXION_ERROR, statusCode);
                }
            });
            task.executeTask(0, 0);
        } catch (Exception e) {
            Log.e(TAG, "[executeConnector] Failed to execute task, appId : " + appId + ", connectorUid : " + connectorUid, e);
            // Status code 0 is reported because an exception here comes with no response status;
            // failures the task reports later through its delegate take the receiveError path
            // instead.
            makeError(RequestTask.RequestTaskErrorType.CONNEXION_ERROR, 0);
        }
    }

}
