/*
 * Null-tolerant accessors that read one field from a JSON object and fall back to a default when
 * the object is null or lacks the field.
 */
package com.zenravel.plugin.drupal.helper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {

	public static String getString(JSONObject pJson, String pField, String pDefaultValue) {
		String res = pDefaultValue;
		if (pJson != null && pJson.has(pField)) {
			try {
				// If getString throws, the exception is swallowed and the default is returned.
				res = pJson.getString(pField);
			} catch (JSONException e) {}
		}
		return res;
	}
	
	public static String getString(JSONObject pJson, String pField) {
		return getString (pJson, pField, null);
	}
	
	public static JSONObject getJsonObject(JSONObject pJson, String pField) {
		JSONObject res = null;
		if (pJson != null && pJson.has(pField)) {
			res = pJson.optJSONObject(pField);
		}
		return res;
	}
	
	public static JSONArray getJsonArray(JSONObject pJson, String pField) {
		JSONArray res = null;
		if (pJson != null && pJson.has(pField)) {
			res = pJson.optJSONArray(pField);
		}
		return res;
	}
	
	/**
	 * Returns 0 when the object or field is missing, and optInt also gives 0 when the value cannot
	 * be read as a number.
	 */
	public static int getInt(JSONObject pJson, String pField) {
		int res = 0;
		if (pJson != null && pJson.has(pField)) {
			res = pJson.optInt(pField);
		}
		return res;
	}
	
}
