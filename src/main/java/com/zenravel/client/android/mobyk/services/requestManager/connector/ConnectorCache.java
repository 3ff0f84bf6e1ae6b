package com.zenravel.client.android.mobyk.services.requestManager.connector;

import android.content.Context;
import android.util.Log;

import com.zenravel.appconnector.model.mobyt.family.MobytFamiliesVo;
import com.zenravel.appconnector.model.mobyt.family.MobytFamilyVo;
import com.zenravel.appconnector.settings.ConnectorSetting;
import com.zenravel.appconnector.task.ConnectorSettingRequestTask;
import com.zenravel.client.android.mobyk.activity.IMobyContext;
import com.zenravel.client.android.mobyk.activity.IResourcesResolver;
import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.enums.ConnectorModeEnum;
import com.zenravel.client.android.mobyk.services.requestManager.MobytFamiliesRequestTask;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTask;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTaskDelegate;
import com.zenravel.client.android.mobyk.utils.ConnectorUtils;
import com.zenravel.client.android.mobyk.utils.PropertiesUtil;
import com.zenravel.connector.model.settings.Settings;
import com.zenravel.connector.user.IUserSession;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;

/**
 * Aggregates cache (family, {@link #ConnectorSetting}, {@link #Settings}) to prevent multiple server call<br/>
 * The connector mode configuration determines its behaviour :<br/>
 * - DEV_CLIENT : Fetch data from server<br/>
 * - PROD : Fetch data locally from assets<br/>
 */
public class ConnectorCache {
    /**
     * Reads "ConnectorManager" rather than the class name, so log filters must use that string.
     */
    private static final String TAG = "ConnectorManager";
    /**
     * Created lazily by getInstance. Every collect task shares the same three maps, so entries
     * stored by one task are found by the next.
     */
    private static ConnectorCache instance = null;

    // mobytFamilyID <-> mobyt_family
    private HashMap<Integer, MobytFamilyVo> families;
    //connectorUid <-> ConnectorSetting
    private HashMap<String, ConnectorSetting> connectorSettings;
    //settingID <-> settings
    private HashMap<Integer, Settings> settings;

    /**
     * ConnectorCache design pattern to make sure there is only one instance of ConnectorCache in memory
     *
     * @return the current instance of {@link #ConnectorCache}
     */
    public static ConnectorCache getInstance() {
        // The instance is built on the first call only. Later calls return the same object, and
        // its maps persist while the class stays loaded.
        if (instance == null) {
            instance = new ConnectorCache();
        }
        return instance;
    }

    /**
     * The constructor is private, so getInstance is the only way to get a cache. The maps start
     * empty, and this class never clears or replaces them.
     */
    private ConnectorCache() {
        families = new HashMap<>();
        connectorSettings = new HashMap<>();
        settings = new HashMap<>();
    }

    /**
     * Families are keyed by the uid that fillFamilies reads from getFamilyAttribute().getUid(), so
     * callers must pass that uid.
     */
    public boolean isFamilyExist(Integer family) {
        return families.containsKey(family);
    }

    /**
     * Check if a {@link #ConnectorSetting} exists in cache
     *
     * @param connectorUid Connector unique identifier
     * @return true if {@link #ConnectorSetting} exists in cache; false if not
     */
    public boolean isConnectorSettingExist(String connectorUid) {
        return connectorSettings.containsKey(connectorUid);
    }

    /**
     * Check if a {@link #Settings} exists in cache
     *
     * @param settingId Settings ID
     * @return true if {@link #Settings} exists in cache; false if not
     */
    public boolean isIServiceSetting(Integer settingId) {
        return settings.containsKey(settingId);
    }

    /**
     * Returns null when the family is not cached. Check isFamilyExist first, or load it through
     * getFamilies.
     */
    public MobytFamilyVo getCacheFamilies(Integer family) {
        return families.get(family);
    }

    public Settings getCacheSettings(Integer settingsId) {
        return settings.get(settingsId);
    }

    /**
     * Automatically get a setting and fill it in cache. Setting will be returned in {@code taskDelegate.receiveResult}
     *
     * @param context      Moby context
     * @param iServiceID   Application ID
     * @param iSettingID   Settings ID
     * @param taskDelegate Callback
     */
    public void getSettings(IMobyContext context, final int iServiceID, final int iSettingID, final RequestTaskDelegate taskDelegate) {
        // iServiceID is not used. Only iSettingID reaches the resolver and serves as the cache
        // key.
        IResourcesResolver resolver = context.getResourcesResolver();
        resolver.getConnectorSettings(context, iSettingID, new IResourcesResolver.ResourcesResolverCallback<Settings>() {

            @Override
            public void onSuccess(Settings result) {

                // The result is stored before the delegate is notified, so code reacting to
                // receiveResult already finds it with getCacheSetting. A null result is stored
                // too, and then isIServiceSetting reports true for that ID.
                settings.put(iSettingID, result);
                taskDelegate.receiveResult("connector/settings/setting", result);
            }

            @Override
            public void onFailed(Throwable error) {
                // A failure leaves the cache unchanged, so a later call fetches again. The
                // resolver's Throwable is dropped and reported as INTERNAL_ERROR with status -1.
                taskDelegate.receiveError("connector/settings/setting", RequestTask.RequestTaskErrorType.INTERNAL_ERROR, -1);
            }
        });
    }

    /**
     * Same lookup as getCacheSettings. Returns null when the ID is absent or when null was cached
     * for it.
     */
    public Settings getCacheSetting(Integer settingID) {
        return settings.get(settingID);
    }


    /**
     * Retrieve the {@link #ConnectorSetting} according to the connector mode configuration and fill it in cache.<br/>
     * The connector setting object contains all the technical and functional informations to interpret the json result produced by the connector.
     *
     * @param apiUrl Current API endpoint url
     * @param appId  Application ID
     */
    public void getConnectorSetting(Context context, String apiUrl, Integer appId, String connectorUid, final String token, final MobytFamilyVo mobytFamily, IUserSession userSession, final RequestTaskDelegate taskDelegate) {
        // A mode other than DEV_CLIENT or PROD falls to default, and taskDelegate then receives
        // neither a result nor an error. The token, mobytFamily and userSession arguments are not
        // used on the PROD path.
        ConnectorModeEnum mode = PropertiesUtil.getConnectorMode(context);
        switch (mode) {
            case DEV_CLIENT:
                getConnectorSettingTask(apiUrl, appId, connectorUid, token, taskDelegate);
                break;
            case PROD:
                getConnectorSettingLocal(context, connectorUid, taskDelegate);
                break;
            default:
                break;
        }
    }

    public ConnectorSetting getCacheConnectorSetting(String connectorUid) {
        return this.connectorSettings.get(connectorUid);
    }

    /**
     * The appconnector delegate is adapted to this package's delegate. The two
     * RequestTaskErrorType enums are separate types, so errors are mapped, not passed through.
     */
    private void getConnectorSettingTask(String apiUrl, final Integer appId, final String connectorUid, String token, final RequestTaskDelegate taskDelegate) {
        com.zenravel.appconnector.task.generic.RequestTaskDelegate requestTaskDelegate = new com.zenravel.appconnector.task.generic.RequestTaskDelegate() {
            @Override
            public void receiveResult(String method, Object result) {
                // A null result is reported as PARSE_ERROR and is not cached, so a later call
                // fetches again.
                if (result != null) {
                    connectorSettings.put(connectorUid, (ConnectorSetting) result);
                    taskDelegate.receiveResult(method, result);
                } else {
                    taskDelegate.receiveError(method, RequestTask.RequestTaskErrorType.PARSE_ERROR, -1);
                }
            }

            @Override
            public void receiveError(String method, com.zenravel.appconnector.task.generic.RequestTask.RequestTaskErrorType requestTaskErrorType, int statusCode) {
                // The library's error type is replaced by INTERNAL_ERROR. Only the status code is
                // forwarded.
                taskDelegate.receiveError(method, RequestTask.RequestTaskErrorType.INTERNAL_ERROR, statusCode);
            }
        };

        ConnectorSettingRequestTask connectorSettingRequestTask = new ConnectorSettingRequestTask(apiUrl, appId, connectorUid, MobyKActivity.headerTokenKey, token, requestTaskDelegate);
        connectorSettingRequestTask.execute(0);
    }

    /**
     * PROD path. Only a non-null setting is cached. A null setting gives INTERNAL_ERROR, a
     * JSONException gives PARSE_ERROR, and both use status -1.
     */
    private void getConnectorSettingLocal(Context context, String connectorUid, RequestTaskDelegate delegate) {
        try {
            ConnectorSetting connectorSetting = ConnectorUtils.loadConnectorSetting(context, connectorUid);
            if(connectorSetting != null) {
                connectorSettings.put(connectorUid, connectorSetting);
                delegate.receiveResult("local loading", connectorSetting);
            } else {
                Log.e(TAG, "[getConnectorSettingLocal] ConnectorSetting is null, connectorUid: " + connectorUid);
                delegate.receiveError("getConnectorSettingLocal loading", RequestTask.RequestTaskErrorType.INTERNAL_ERROR, -1);
            }
        } catch (JSONException e) {
            Log.e(TAG, "[getConnectorSettingLocal] Failed to load local ConnectorSetting, connectorUid: " + connectorUid, e);
            delegate.receiveError("getConnectorSettingLocal loading", RequestTask.RequestTaskErrorType.PARSE_ERROR, -1);
        }
    }

    /**
     * Retrieve the mobyt family list and fill it in cache according to the connector mode configuration.<br/>
     * The mobyt family object contains all the technical and functional informations to interpret the connector result.
     *
     * @param context          Android context
     * @param taskRequestDelegate Callback
     * @param appId            Application ID
     * @param family           Mobyt family ID
     */
    public void getFamilies(Context context, final RequestTaskDelegate taskRequestDelegate, final int appId, final int family) {
        // As in getConnectorSetting, an unknown mode leaves the delegate uncalled.
        ConnectorModeEnum mode = PropertiesUtil.getConnectorMode(context);
        switch (mode) {
            case DEV_CLIENT:
                getFamiliesTask(context, taskRequestDelegate, appId, family);
                break;
            case PROD:
                getFamiliesLocal(taskRequestDelegate, family, context);
                break;
            default:
                break;
        }
    }

    /**
     * Every family from the local data is cached, not only the requested one, so later
     * isFamilyExist checks for other IDs hit. If the requested ID is missing, null is delivered as
     * a result, not as an error.
     */
    private void getFamiliesLocal(RequestTaskDelegate delegate, int family, Context context) {
        MobytFamiliesVo mobytFamiliesVo = ConnectorUtils.getMobytFamilies(context);
        fillFamilies(mobytFamiliesVo);
        delegate.receiveResult("local loading", families.get(family));
    }

    private void getFamiliesTask(Context context, RequestTaskDelegate taskRequestDelegate, int appId, final int family) {
        final MobytFamiliesRequestTask task = new MobytFamiliesRequestTask(context);

        // Start time for the duration logged when the result arrives.
        final Date t0 = new Date();

        // The delegate is assigned before listMobytFamilies is called, so it is in place when the
        // request completes.
        task.delegate = new RequestTaskDelegate() {

            @Override
            public void receiveResult(String method, Object result) {

                Date t1 = new Date();
                Log.d(TAG, "[getFamilies] finished, time: " + (t1.getTime() - t0.getTime()) + " ms");

                fillFamilies((MobytFamiliesVo) result);
                // All returned families are cached, then only the requested one is passed on. It
                // is null if the list lacks that uid.
                taskRequestDelegate.receiveResult(method, families.get(family));
            }

            @Override
            public void receiveError(String method, RequestTask.RequestTaskErrorType requestTaskErrorType, int statusCode) {
                // The status code comes from the task, not from the callback argument.
                taskRequestDelegate.receiveError(method, requestTaskErrorType, task.getStatusCode());
            }
        };
        task.listMobytFamilies(appId);
    }

    /**
     * Entries are added or overwritten by uid. Cached families missing from the new list are kept,
     * and a uid listed twice keeps its last entry.
     */
    private void fillFamilies(MobytFamiliesVo mobytFamiliesVo) {
        if (families != null) {
            for (MobytFamilyVo mobytFamilyVo : mobytFamiliesVo.getMobytFamilies()) {
                families.put(mobytFamilyVo.getFamilyAttribute().getUid(), mobytFamilyVo);
            }
        } else {
            Log.w(TAG, "[fillFamilies] families is null");
        }
    }
}
