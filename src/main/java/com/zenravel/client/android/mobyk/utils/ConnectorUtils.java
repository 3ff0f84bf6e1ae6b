/*
 * Gathers a connector's configuration and builds the JSON request that is sent to it. Settings
 * come from the CustomProperties singleton, the asset loader or the component factory. For
 * connector settings, the asset folder is tried before application properties. buildConnectorJson
 * turns a ConnectorAction's mapped arguments, plus an optional page token, into a request object,
 * calling generateargumentJson once for each argument. A connector setting or customiser that is
 * not found comes back as null rather than an exception, while malformed JSON in a properties
 * entry throws JSONException.
 */
package com.zenravel.client.android.mobyk.utils;

import android.content.Context;
import android.util.Log;

import com.zenravel.appconnector.mobyt.customiser.IMobytCustomiser;
import com.zenravel.appconnector.model.mobyt.family.MobytFamiliesVo;
import com.zenravel.appconnector.settings.ConnectorSetting;
import com.zenravel.client.android.mobyk.factory.ComponentFactory;
import com.zenravel.client.android.mobyk.factory.IComponentFactory;
import com.zenravel.client.android.mobyk.object.action.connector.ConnectorAction;
import com.zenravel.client.android.mobyk.object.action.connector.MappingArg;
import com.zenravel.connector.model.settings.Settings;
import com.zenravel.parser.builder.ICustomParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectorUtils {

    private static final String TAG = "ConnectorUtils";

    /**
     * Served from the CustomProperties cache, so loadAllCustom must already have run. When the
     * loader returns null, that null is passed back without being cached, so the next call tries
     * the lookup again.
     */
    public static Settings loadSettingService(Context context,  int connectorId) {
        CustomProperties customProperties = CustomProperties.getInstance();
        return customProperties.getAccountSetting(context, connectorId);
    }

    /**
     * The asset setting wins. The deprecated properties entry is read only when the asset loader
     * returns null, and the result can still be null. A properties entry that is not valid JSON,
     * or that lacks a connector object, throws JSONException to the caller.
     */
    public static ConnectorSetting loadConnectorSetting(Context context, String connectorId)
            throws JSONException {

        ConnectorSetting connectorSetting =
                AssetJsonLoader.loadConnectorSetting(context, connectorId);

        if (connectorSetting == null) {
            connectorSetting = loadConnectorFromProperties(context, connectorId);
        }

        return connectorSetting;
    }

    /**
     * The context is not passed on, so the parser map comes entirely from the ComponentFactory
     * singleton.
     */
    public static HashMap<Integer, ICustomParser> loadCustomParser
            (Context context)  {
        IComponentFactory componentFactory = ComponentFactory.getInstance();
        HashMap<Integer, ICustomParser> customParser;
        customParser = componentFactory.loadCustomParser();
        return customParser;

    }

    /***
     * This method uses the application properties to load the connector setting
     * and is deprecated, prefer loading the connector setting from the asset folder of the running application
     * @param connectorId
     * @return
     * @throws JSONException
     */
    @Deprecated
    private static ConnectorSetting loadConnectorFromProperties(Context context, String connectorId)
            throws JSONException {
        ConnectorSetting connectorSetting;
        String connectorSettingS;
        connectorSettingS = ApplicationUtils.getProperties(context,
                "connector.setting." + connectorId);
        // An empty property counts as missing. A present value must be a JSON object whose
        // connector member is itself an object, or getJSONObject throws JSONException.
        if (connectorSettingS != null && connectorSettingS.length() > 0) {
            Log.w(TAG, "[loadConnectorFromProperties] is deprecated, " +
                    "please put connectors setting inside asset folder");
            JSONObject connectorJson = new JSONObject(connectorSettingS);
            JSONObject jsonObjectConnector = connectorJson.getJSONObject("connector");
            connectorSetting = new ConnectorSetting(jsonObjectConnector);
        } else {
            Log.w(TAG, "[loadConnectorFromProperties ]No ConnectorSetting found for uid: " + connectorId);
            connectorSetting = null;
        }
        return connectorSetting;
    }

    /**
     * Reads the families cached by CustomProperties.loadAllCustom, which fills them only in PROD
     * connector mode. The result can therefore be null in other modes or before loading, and the
     * context is not used.
     */
    public static MobytFamiliesVo getMobytFamilies(Context context) {
        CustomProperties customProperties = CustomProperties.getInstance();
        return customProperties.getMobytFamilies();
    }

    /**
     * Any exception from the factory, not only a missing customiser, is logged and turned into
     * null, so callers must handle a null customiser.
     */
    public static IMobytCustomiser loadMobytCustomiser(Context context) {
        IMobytCustomiser customiser;
        try {
            customiser = ComponentFactory.getInstance().loadMobytCustomiser();
        } catch (Exception e) {
            Log.w(TAG, "[loadMobytCustomiser] No MobytCustomiser found");
            customiser = null;
        }
        return customiser;
    }

    /**
     * Builds {"request":{"conUid":..,"lang":..,"arguments":[..]}}. Pagination applies only when
     * the action's paginate mode is exactly "token" and the given token is not null. The token is
     * then appended after the mapped arguments as an argument named pageToken. For example, one
     * mapped argument plus token "abc" gives two entries, the last being
     * {"argument":{"name":"pageToken","value":"abc"}}.
     */
    public static JSONObject buildConnectorJson(ConnectorAction connectorAction, String tokenPaginate) throws JSONException {
        JSONObject connectorBuild = new JSONObject();
        JSONObject request_object = new JSONObject();
        request_object.put("conUid", connectorAction.getConnectorUid());
        request_object.put("lang", TranslateUtils.getCodeLanguage());
        boolean usePaginate = false;
        if ("token".equals(connectorAction.getConnectorPaginate())) {
            if (tokenPaginate != null)
                usePaginate = true;
        }
        // Without connector params only the page token, when used, is added as an argument.
        if (connectorAction.getConnectorParams() != null || usePaginate) {

            // if no parameter and no pagination, do not add arguments parameter
            List<MappingArg> maps;
            maps = connectorAction.getConnectorParams() != null
                    ? connectorAction.getConnectorParams().getArgs() : null;
            // Params that are present but have a null or empty args list still produce no
            // arguments key, unless a token is in use.
            if ((maps != null && !maps.isEmpty()) || usePaginate) {

                JSONArray argumentsA = new JSONArray();

                if (maps != null) {
                    for (MappingArg map : maps) {
                        argumentsA.put(generateargumentJson(map));
                    }
                }
                if (usePaginate) {
                    JSONObject tokenPageObject = new JSONObject();
                    tokenPageObject.put("name", "pageToken");
                    tokenPageObject.put("value", tokenPaginate);
                    JSONObject argumentObject = new JSONObject();
                    argumentObject.put("argument", tokenPageObject);
                    argumentsA.put(argumentObject);
                }
                request_object.put("arguments", argumentsA);
            }
        }
        connectorBuild.put("request", request_object);

        return connectorBuild;
    }

    /**
     * Wraps one mapping as {"argument":{"name":..,"value":..}}. For example, an ArrayList of "a"
     * and "b" becomes ["a","b"], while an Integer 5 becomes "5". Only JSONArray and ArrayList
     * count as lists, so any other List implementation goes through toString. With no translated
     * value, the value key is left out.
     */
    private static JSONObject generateargumentJson(MappingArg map) throws JSONException {

        JSONObject argument = new JSONObject();
        JSONObject argument_item = new JSONObject();
        argument_item.put("name", map.getArgument());


        if (map.getValueArgument() != null && map.getValueArgument().getTranslatedValue() != null) {
            JSONArray valueArgument = new JSONArray();
            // list values are copied into a new array, other values are sent as string
            if (map.getValueArgument().getTranslatedValue() instanceof JSONArray
                    || map.getValueArgument().getTranslatedValue() instanceof ArrayList) {
                if (map.getValueArgument().getTranslatedValue() instanceof JSONArray) {
                    JSONArray valuesArray = (JSONArray) map.getValueArgument().getTranslatedValue();
                    for (int i = 0; i < valuesArray.length(); i++) {
                        valueArgument.put(valuesArray.get(i));
                    }
                } else {
                    List valuesList = (List) map.getValueArgument().getTranslatedValue();
                    for (int i = 0; i < valuesList.size(); i++) {
                        valueArgument.put(valuesList.get(i));
                    }
                }
                argument_item.put("value", valueArgument);
            } else {
                argument_item.put("value", map.getValueArgument().getTranslatedValue().toString());
            }
        }// if no value just let it blank

        argument.put("argument", argument_item);
        return argument;
    }
}
