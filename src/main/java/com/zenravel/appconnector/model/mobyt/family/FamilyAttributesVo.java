/*
 * Wraps a family's attribute JSON object and reads its integer uid and titleFieldId from it at
 * each call, with each getter returning -1 when its key is absent or its value can't be read as an
 * int.
 */
package com.zenravel.appconnector.model.mobyt.family;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class FamilyAttributesVo {
	private static final String TAG = "FamilyAttributesVo";
	private JSONObject json;

	/**
	 * @param json
	 */
	public FamilyAttributesVo(JSONObject json) {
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
		// -1 covers both a missing key and a value getInt rejects, so callers can't tell the two
		// apart.
		return -1;
	}
	
	public int getTitleFieldId(){
		if(json.has("titleFieldId")){
			try {
				return json.getInt("titleFieldId");
			} catch (JSONException e) {
				Log.e(TAG,"[getTitleFieldId] Failed to get titleFieldId, json: " + json,e);
			}
		}
		return -1;
	}

}
