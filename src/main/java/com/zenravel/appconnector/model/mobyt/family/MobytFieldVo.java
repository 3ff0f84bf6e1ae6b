/*
 * Wraps one field object. The constructor builds its attribute wrapper from "@attributes", while
 * getText and getExtraValue read the stored JSON at each call and return an empty string when a
 * value is missing or unreadable.
 */
package com.zenravel.appconnector.model.mobyt.family;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class MobytFieldVo {
	private static final String TAG = "MobytFieldVo";
	private JSONObject json;
	private FieldAttributesVo attributes;

	/**
	 * @param json
	 */
	public MobytFieldVo(JSONObject json) {
		this.json = json;
		init();
	}

	private void init() {
		if(json.has("@attributes")){
			try {
				attributes = new FieldAttributesVo(json.getJSONObject("@attributes"));
			} catch (JSONException e) {
				Log.e(TAG,"[init] Failed to get @attributes, json: " + json,e);
			}
		}
		
	}
	
	public String getText() {
		if(json.has("text")){
			try {
				return json.getString("text");
			} catch (JSONException e) {
				Log.e(TAG,"[getText] Failed to get text, json: " + json,e);
			}
		}
		return "";
	}
	
	public String getExtraValue() {
		if(json.has("extras")) {
			try {
				// Reads the nested path extras.value. If "extras" isn't an object or lacks
				// "value", the call throws and the method returns "".
				return json.getJSONObject("extras").getString("value");
			} catch (JSONException e) {
				Log.e(TAG,"[getExtraValue] Failed to get extras value, json: " + json,e);
			}
		}
		return "";
	}
	
	public FieldAttributesVo getAttributes(){
		return attributes;
	}

}
