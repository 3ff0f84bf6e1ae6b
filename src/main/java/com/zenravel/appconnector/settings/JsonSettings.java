/*
 * Reads application settings from the "settings" object of a JSON document, with argument values
 * optionally replaced by a caller-supplied map.
 */
package com.zenravel.appconnector.settings;

import android.util.Log;

import com.zenravel.connector.model.ArgumentValue;
import com.zenravel.connector.model.settings.Settings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonSettings extends Settings {

	private static final String TAG = "JsonSettings";
	private JSONObject json;
	private List<ArgumentValue> values = new ArrayList<ArgumentValue>();

	public JsonSettings(JSONObject json, Map<String, String> customValues) {
		try {
			// If "settings" is missing, json stays null and every later getter throws
			// NullPointerException; a failure partway through the arguments keeps those already
			// added.
			this.json = json.getJSONObject("settings");
			setAppId(this.json.getInt("appId"));
			setLabel(this.json.getString("label"));
			setId(this.json.getInt("id"));
			JSONArray array = this.json.getJSONArray("arguments");
			for (int i = 0; i < array.length(); i++) {
				ArgumentValue value = new ArgumentValue();
				// optString yields "" when "name" is absent, so such an argument is named by the
				// empty string.
				value.setName(array.getJSONObject(i).getJSONObject("argument")
						.optString("name"));
				// Custom values take precedence over the configured ones
				if (customValues != null
						&& customValues.containsKey(value.getName())) {
					value.setValue(customValues.get(value.getName()));
				} else {
					value.setValue(array.getJSONObject(i)
							.getJSONObject("argument").optString("value"));
				}
				values.add(value);
			}
		} catch (JSONException e) {
			Log.e(TAG, "[JsonSettings()] Failed to build JsonSettings", e);
		}
	}

	@Override
	public Integer getAppId() {
		// optInt returns 0 when the key is absent or not numeric, whereas the constructor's getInt
		// failed on the same input.
		return json.optInt("appId");
	}

	@Override
	public List<ArgumentValue> getArguments() {
		return values;
	}

	@Override
	public Integer getId() {
		return json.optInt("id");
	}

	@Override
	public String getLabel() {
		return json.optString("label");
	}
}
