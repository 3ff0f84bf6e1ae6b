/*
 * Sends a collected mobyt through a connector in a chain of asynchronous steps. It first writes
 * the family ID and, if known, the user UID into the mobyt JSON. It then gets the family, the
 * connector setting and the Settings, taking each from the shared ConnectorCache singleton when
 * present or asking the cache to load it. Each step starts the next from its success callback, so
 * the order family, connector setting, settings, execute is fixed. Any failure goes to makeError
 * and ends the chain, and a result from the ConnectorLocalRequestTask goes to the inherited
 * delegate under "collect/send".
 */
package com.zenravel.client.android.mobyk.services.requestManager.connector;

import android.content.Context;
import android.util.Log;

import com.zenravel.appconnector.controller.ConnectorController;
import com.zenravel.appconnector.model.mobyt.family.MobytFamilyVo;
import com.zenravel.appconnector.settings.ConnectorSetting;
import com.zenravel.appconnector.task.ConnectorLocalRequestTask;
import com.zenravel.client.android.mobyk.activity.IMobyContext;
import com.zenravel.client.android.mobyk.activity.MobyKActivity;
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

/**
 * Orchestrates the different steps to send the mobyt to the {@code connectorUid}<br/>
 * The connector mode configuration determines how the family and connector setting are loaded :<br/>
 * - DEV_CLIENT : Uses the API<br/>
 * - PROD : Loads them locally from the APK<br/>
 */
public class ConnectorCollectRequestTask extends CollectMobytRequestTask {

    private static final String TAG = "ConnectorCollectTask";
    /**
     * Shared singleton, so families, connector settings and Settings loaded by one task instance
     * are reused by later instances and by ConnectorProdCollectRequestTask.
     */
    private ConnectorCache cache;

    public ConnectorCollectRequestTask(Context context, IUserSession userSession) {
        super(context, userSession);
        cache = ConnectorCache.getInstance();
    }

    @Override
    public void collectMobyt(IMobyContext context, final int appId, final int famId, final String userId, final MobytVo mobyt, final String connectorUid) {
        JSONObject json = mobyt.getJSON();
        try {
            // The JSON needs a top-level "mobyt" object; if it is missing, the JSONException is
            // only logged and the collect goes on without the stamps.
            json.getJSONObject("mobyt").put("@famId", famId);

            // A null userId leaves the "@userUid" key absent rather than writing null.
            if(userId != null) {
                json.getJSONObject("mobyt").put("@userUid", userId);
            }
        } catch (JSONException e) {
            Log.e(TAG, "[collectMobyt] Failed to collect Mobyt, appId : " + appId + ", famId: " + famId + ", mobyt: " + mobyt, e);
        }

        // On a miss the cache loads all families, remotely or from local files depending on the
        // connector mode, stores them by UID, then calls back with the entry for famId.
        if (!cache.isFamilyExist(famId)) {
            RequestTaskDelegate delegate = new RequestTaskDelegate() {
                @Override
                public void receiveResult(String method, Object result) {
                    Log.d(TAG, "[collectMobyt][receiveResult] FamilyVo : " + famId);
                    // The result is the cache entry for famId, which is null if the loaded list
                    // had no such family; it is passed on without a check.
                    getConnectorSetting(context, appId, mobyt, (MobytFamilyVo) result, connectorUid);
                }

                @Override
                public void receiveError(String method, RequestTask.RequestTaskErrorType error, int statusCode) {
                    makeError(error, statusCode);
                }
            };
            // Takes the task's Android context rather than the IMobyContext because the cache
            // reads the connector mode from it.
            cache.getFamilies(getContext(), delegate, appId, famId);
        } else {
            // On a cache hit the chain continues at once on the caller's thread.
            getConnectorSetting(context, appId, mobyt, cache.getCacheFamilies(famId), connectorUid);
        }
    }

    /**
     * Load the {@link ConnectorSetting} locally or through the API according to the connector mode configuration
     *
     * @param context IMobyContext
     * @param appId   Application ID
     * @param mobyt   Collected mobyt
     */
    private void getConnectorSetting(final IMobyContext context, final int appId, final MobytVo mobyt, final MobytFamilyVo mobytFamily, String connectorUid) {
        // Connector settings are cached per connectorUid, so one connector's setting is fetched at
        // most once while it stays in the cache.
        if (!cache.isConnectorSettingExist(connectorUid)) {
            RequestTaskDelegate taskDelegate = new RequestTaskDelegate() {
                @Override
                public void receiveResult(String method, Object result) {
                    Log.d(TAG, "[getConnectorSetting][receiveResult] connectorUid: " + connectorUid);
                    getSettings(context, appId, mobyt, (ConnectorSetting) result, mobytFamily);
                }

                @Override
                public void receiveError(String method, RequestTask.RequestTaskErrorType error, int statusCode) {
                    Log.e(TAG, "[getConnectorSetting][receiveError] connectorUid: " + connectorUid + " , error: " + error);
                    makeError(error, statusCode);
                }
            };
            // The API URL and auth token matter only in DEV_CLIENT mode; in PROD mode the cache
            // loads the setting locally and ignores them.
            cache.getConnectorSetting(getContext(), getApiUrl(getContext()), appId, connectorUid, MobyKActivity.currentTokenAuth, mobytFamily, userSession, taskDelegate);
        } else {
            ConnectorSetting connectorSetting = cache.getCacheConnectorSetting(connectorUid);
            getSettings(context, appId, mobyt, connectorSetting, mobytFamily);
        }
    }

    private void getSettings(IMobyContext context, final int appId, final MobytVo mobyt, final ConnectorSetting connectorSetting, final MobytFamilyVo mobytFamily) {
        // The Settings ID comes from the connector setting's common section, which is why Settings
        // can only be resolved after the connector setting.
        final int settingId = connectorSetting.getCommon().getSettingId();
        if (!cache.isIServiceSetting(settingId)) {
            RequestTaskDelegate taskDelegate = new RequestTaskDelegate() {
                @Override
                public void receiveResult(String method, Object result) {
                    // A null result or an error here is logged and reported through makeError.
                    if (result != null) {
                        Log.d(TAG, "[getSettings][receiveResult] settingID: " + settingId);
                        executeConnector(appId, mobytFamily, mobyt, connectorSetting, (Settings) result);
                    } else {
                        Log.w(TAG, "[getSettings][receiveResult] Failed to get Settings WS, settingID: " + settingId);
                        makeError(RequestTask.RequestTaskErrorType.CONNEXION_ERROR, 0);
                    }
                }

                @Override
                public void receiveError(String method, RequestTask.RequestTaskErrorType error, int statusCode) {
                    Log.e(TAG, "[getSettings][receiveError] Failed to get Settings WS, settingID: " + settingId + ", error: " + error);
                    makeError(error, statusCode);
                }
            };
            // Uses the IMobyContext here because the cache asks its resources resolver for the
            // Settings; on success the cache stores them under settingId before calling back.
            cache.getSettings(context, appId, settingId, taskDelegate);
        } else {
            // Reached when the ID is a cache key, but the stored value can still be null. That
            // stops the chain with a warning and an error.
            Settings settings = cache.getCacheSetting(connectorSetting.getCommon().getSettingId());
            if(settings != null) {
                executeConnector(appId, mobytFamily, mobyt, connectorSetting, settings);
            } else {
                Log.w(TAG, "[getSettings] Failed to get Settings locally, settingID: " + settingId);
                makeError(RequestTask.RequestTaskErrorType.CONNEXION_ERROR, 0);
            }
        }
    }

    /**
     * Executes the task to send the {@code Mobyt} to the {@code connectorUid}
     *
     * @param appId      Application ID
     * @param mobytFamily {@link MobytFamilyVo}
     * @param mobyt      Collected mobyt
     */
    private void executeConnector(int appId, MobytFamilyVo mobytFamily, MobytVo mobyt, ConnectorSetting connectorSetting, Settings settings) {
        RequestParam params = RequestParamFactory.buildParams(mobyt);
        ICustomDelegate customDelegate = ComponentFactory.getInstance().getCustomContext();
        // The controller is looked up by the UID inside the connector setting, not by the
        // connectorUid the chain started with.
        ConnectorController connectorController = ComponentFactory.getInstance().getConnectorController(getContext(), connectorSetting.getCommon().getUid());
        ConnectorLocalRequestTask task = new ConnectorLocalRequestTask(connectorController, appId, connectorSetting, params, customDelegate, userSession);
        // Family mapping, custom parser, mobyt customiser and Settings are all set before
        // executeTask starts the task.
        task.setMappingFamily(mobytFamily);
        task.setCustomParser(ConnectorUtils.loadCustomParser(getContext()));
        task.setMobytCustomiser(ConnectorUtils.loadMobytCustomiser(getContext()));
        task.setSettings(settings);
        task.setRequestDelegate(new com.zenravel.appconnector.task.generic.RequestTaskDelegate() {
            @Override
            public void receiveResult(String method, Object result) {
                // If the inherited delegate is unset, a success is dropped, while errors still go
                // through makeError.
                if (delegate != null) {
                    delegate.receiveResult("collect/send", result);
                }
            }

            @Override
            public void receiveError(String method, com.zenravel.appconnector.task.generic.RequestTask.RequestTaskErrorType requestTaskErrorType, int statusCode) {
                // Whatever error type the connector task reports becomes CONNEXION_ERROR; only its
                // status code is kept.
                makeError(RequestTask.RequestTaskErrorType.CONNEXION_ERROR, statusCode);
            }
        });
        task.executeTask(0, 0);
    }

}
