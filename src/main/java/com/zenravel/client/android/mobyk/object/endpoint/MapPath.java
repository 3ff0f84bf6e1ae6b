/*
 * Builds a keyPath-to-valuePath lookup from a JSON array of objects; a repeated keyPath keeps the
 * last value, and getValuePath returns null for unknown keys.
 */
package com.zenravel.client.android.mobyk.object.endpoint;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class MapPath {

	private HashMap<String, String> mapPath = new HashMap<String, String>();

	public MapPath(JSONArray arrayPath) throws JSONException {
		for (int i = 0; i < arrayPath.length(); i++) {
			this.mapPath.put(
					arrayPath.getJSONObject(i).getString("keyPath"),
					arrayPath.getJSONObject(i).getString("valuePath"));
		}
	}

	/**
	 * Returns the field itself, not a copy.
	 */
	public HashMap<String, String> getMap() {
		return mapPath;
	}

	public String getValuePath(String keyPath) {
		return mapPath.containsKey(keyPath) ? mapPath.get(keyPath) : null;
	}
}
