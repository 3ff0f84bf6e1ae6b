/*
 * Wraps one family. The constructor unwraps an optional "mobytFamily" envelope, then init builds
 * field wrappers from "mobytFields" and an attribute wrapper from "@attributes". getTitle reads
 * "title" at each call.
 */
package com.zenravel.appconnector.model.mobyt.family;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobytFamilyVo {
	private static final String TAG = "MobytFamilyVo";
	private List<MobytFieldVo> mobytFields = new ArrayList<MobytFieldVo>();
	private FamilyAttributesVo attributes;
	private JSONObject json;

	/**
	 * @param json
	 */
	public MobytFamilyVo(JSONObject json) {
		try {
			// Accepts both {"mobytFamily": {...}} and the bare inner object, so later reads use
			// the inner one.
			if(json.has("mobytFamily")) {
				this.json = json.getJSONObject("mobytFamily");
			}else {
				this.json = json;
			}
			init();
		} catch (JSONException e) {
			Log.e(TAG,"[MobytFamilyVo()] Failed to construct mobytFamily, json: " + json,e);
		}
	}
	
	private void init() {
		if(json.has("mobytFields")){
			try {
				JSONArray fields = json.getJSONArray("mobytFields");
				for(int i=0;i<fields.length();i++){
					// Each array entry must itself hold a "mobytField" object; the first entry
					// lacking it ends the loop, keeping the fields added so far.
					mobytFields.add(new MobytFieldVo(fields.getJSONObject(i).getJSONObject("mobytField")));
				}
			} catch (JSONException e) {
				Log.e(TAG,"[init] Failed to get mobytFields, json: " + json,e);
			}
		}
		if(json.has("@attributes")) {
			try {
				attributes = new FamilyAttributesVo(json.getJSONObject("@attributes"));
			} catch (JSONException e) {
				Log.e(TAG,"[init] Failed to get @attributes, json: " + json,e);
			}
		}
	}
	
	public String getTitle() {
		if(json.has("title")){
			try {
				return json.getString("title");
			} catch (JSONException e) {
				Log.e(TAG,"[getTitle] Failed to get title, json: " + json,e);
			}
		}
		return "";
	}
	
	public List<MobytFieldVo> getMobytFields(){
		return mobytFields;
	}
	
	public FamilyAttributesVo getFamilyAttribute(){
		// Null when "@attributes" is missing or unreadable.
		return attributes;
	}

}
