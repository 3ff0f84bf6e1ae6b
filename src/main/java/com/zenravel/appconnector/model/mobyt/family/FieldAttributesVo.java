/*
 * Wraps a field's attribute JSON object and reads four integer keys from it at call time. Every
 * getter follows one pattern: it checks that the key exists, tries getInt, and on failure logs the
 * whole object and falls back to -1.
 */
package com.zenravel.appconnector.model.mobyt.family;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class FieldAttributesVo {
	private static final String TAG = "FieldAttributesVo";
	private JSONObject json;

	/**
	 * @param json
	 */
	public FieldAttributesVo(JSONObject json) {
		this.json = json;
	}
	
	public int getUid() {
		if(json.has("uid")){
			try {
				return json.getInt("uid");
			} catch (JSONException e) {
				Log.e(TAG,"[getUid] Failed to get uid, json: " + json,e);
			}
		}
		// -1 is the shared result for both a missing key and a value getInt rejects, such as a
		// non-numeric string.
		return -1;
	}
	
	public int getId() {
		if(json.has("id")){
			try {
				return json.getInt("id");
			} catch (JSONException e) {
				Log.e(TAG,"[getId] Failed to get id, json: " + json,e);
			}
		}
		return -1;
	}
	
	public int getRefUid() {
		if(json.has("refUid")){
			try {
				return json.getInt("refUid");
			} catch (JSONException e) {
				Log.e(TAG,"[getRefUid] Failed to get refUid, json: " + json,e);
			}
		}
		return -1;
	}
	
	public int getFamId(){
		if(json.has("famId")){
			try {
				return json.getInt("famId");
			} catch (JSONException e) {
				Log.e(TAG,"[getFamId] Failed to get famId, json: " + json,e);
			}
		}
		return -1;
	}
}
