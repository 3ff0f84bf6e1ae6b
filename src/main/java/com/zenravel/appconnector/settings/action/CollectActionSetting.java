package com.zenravel.appconnector.settings.action;

import android.util.Log;

import com.zenravel.connector.model.action.ICollectActionSetting;
import com.zenravel.connector.model.mapping.MappingString;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collect action of a connector setting, read from the "action" object:
 * {"collect":{"mappingString":{"out":"path of the value to return"}}}. Only the out path is read
 * by the controller; the shape mirrors the search action's "mappingFamily" (the platform's exact
 * shape is not visible in the code).
 */
public class CollectActionSetting extends ICollectActionSetting {

    private static final String TAG = "CollectActionSetting";

    public CollectActionSetting(JSONObject json) {
        try {
            JSONObject collect = json.getJSONObject("collect");
            MappingString mapping = new MappingString();
            JSONObject jsonMapping = collect.optJSONObject("mappingString");
            mapping.setOut(jsonMapping != null ? jsonMapping.optString("out", "") : "");
            setMappingString(mapping);
        } catch (JSONException e) {
            Log.e(TAG, "[CollectActionSetting()] Failed to build CollectActionSetting", e);
        }
    }
}
