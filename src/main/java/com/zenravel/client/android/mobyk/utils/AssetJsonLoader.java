/*
 * Loads JSON configuration from app/connectors/ in the app assets and turns it into settings,
 * connector and content-family objects. Each loader reads the text through AssetReaderUtil, parses
 * it, and unwraps an optional response.result envelope before building the object. Failures are
 * logged and give a null return rather than an exception.
 */
package com.zenravel.client.android.mobyk.utils;

import android.content.Context;
import android.util.Log;

import com.zenravel.appconnector.model.mobyt.family.MobytFamiliesVo;
import com.zenravel.appconnector.settings.ConnectorSetting;
import com.zenravel.appconnector.settings.JsonSettings;
import com.zenravel.connector.model.settings.Settings;

import org.json.JSONException;
import org.json.JSONObject;

public class AssetJsonLoader {

    private static final String TAG = "AssetJsonLoader";

    /**
     * Reads RequestSetting<contentId>.json, e.g. contentId 3 reads RequestSetting3.json, and
     * combines it with the custom settings from CustomProperties. Gives null when the file is
     * missing, does not parse, or has an incomplete envelope.
     */
    public static Settings getAccountSettings(Context context, int contentId) {

        Settings mobyTContentSettings = null;
        JSONObject jsonSetings = loadAssetFile(context, "app/connectors/RequestSetting" + contentId + ".json");
        if (jsonSetings != null) {
            try {
                // When a response key exists, both response and its result must be objects;
                // otherwise getJSONObject throws and the method returns null.
                if (jsonSetings.has("response")) {
                    jsonSetings = jsonSetings.getJSONObject("response").getJSONObject("result");
                }

                mobyTContentSettings = new JsonSettings(jsonSetings, CustomProperties.getInstance().getCustomSettings());
            } catch (JSONException e) {
                Log.e(TAG, "[getSettings] Failed to build get Settings :  app/connectors/RequestSetting" + contentId + ".json", e);
            }
        }
        return mobyTContentSettings;
    }

    /**
     * An empty or unreadable asset gives null without logging here; only a parse error is logged.
     */
    private static JSONObject loadAssetFile(Context pContext, String pFilePath) {
        JSONObject configFile = null;
        String asset = AssetReaderUtil.getContentOfFile(pContext, pFilePath);
        if (asset != null && asset.length() > 0)
            try {
                configFile = new JSONObject(asset);
            } catch (JSONException e) {
                Log.e(TAG, "[loadAssetFile] Failed to load file, path : " + pFilePath);
            }

        return configFile;
    }

    public static ConnectorSetting loadConnectorSetting(Context context, String contentCode) {

        ConnectorSetting result = null;

        try {
            String text = AssetReaderUtil.getContentOfFile(context, "app/connectors/ConnectorSetting" + contentCode + ".json");
            if (text != null && text.length() > 0) {
                JSONObject json = new JSONObject(text);

                if (json.has("response")) {
                    json = json.getJSONObject("response").getJSONObject("result");
                }

                // The connector object is required with or without the envelope; if it is absent
                // this throws, the catch below logs it, and the result stays null.
                json = json.getJSONObject("connector");
                result = new ConnectorSetting(json);
            }
        } catch (Exception e) {
            Log.e(TAG, "[getAccountSetting] failed to get ConnectorSetting, uid: " + contentCode, e);
        }

        return result;
    }

    public static MobytFamiliesVo loadMobytFamilies(Context context) {


        String text = AssetReaderUtil.getContentOfFile(context, "app/connectors/ConnectorContentDesc.json");
        if (text != null && text.length() > 0) {

            try {
                JSONObject json = new JSONObject(text);

                // An empty object {} is handled like a missing file and gives null.
                if (json != null && json.length() > 0) {

                    if (json.has("response")) {
                        json = json.getJSONObject("response").getJSONObject("result");
                    }

                    return new MobytFamiliesVo(json);

                }

            } catch (JSONException e) {
                Log.e(TAG, "[loadMobytFamilies] failed to load content families", e);
            }

        } else {
            Log.w(TAG, "app/connectors/ConnectorContentDesc.json not found");
        }
        return null;
    }
}
