/*
 * Builds a list of family wrappers from the array under "mobytFamilies", parsing it once in the
 * constructor. getMobytFamilies returns that same list instance.
 */
package com.zenravel.appconnector.model.mobyt.family;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobytFamiliesVo {
	private static final String TAG = "MobytFamiliesVo";
	private JSONObject json;
	private List<MobytFamilyVo> families = new ArrayList<MobytFamilyVo>();
	
	/**
	 * @param json
	 */
	public MobytFamiliesVo(JSONObject json) {
		this.json = json;
		init();
	}

	private void init() {
		if(json.has("mobytFamilies")) {
			try {
				JSONArray fams = json.getJSONArray("mobytFamilies");
				for(int i=0;i<fams.length();i++){
					families.add(new MobytFamilyVo(fams.getJSONObject(i)));
				}
			} catch (JSONException e) {
				// A failure partway through the loop keeps the families built before it and drops
				// the rest; without the key the list stays empty.
				Log.e(TAG,"[init] Failed to get mobytFamilies, json: " + json,e);
			}
		}
	}
	
	public List<MobytFamilyVo> getMobytFamilies() {
		return families;
	}
}
