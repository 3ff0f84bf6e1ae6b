/*
 * Wraps the JSON object of common connector settings. The "parameters" array is parsed once in the
 * constructor, while the scalar fields are read from the JSON again on every getter call. A getter
 * whose key is missing or has the wrong type logs the error and returns null instead of throwing.
 * getCreated and getUpdated always return null. toString calls every getter, so each missing key
 * is logged again every time it runs.
 */
package com.zenravel.appconnector.settings;

import android.util.Log;

import com.zenravel.connector.model.LinkValue;
import com.zenravel.connector.model.Parameter;
import com.zenravel.connector.model.settings.ICommonSetting;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonSetting implements ICommonSetting{
	
	private static final String TAG = "CommonSetting";
	private JSONObject json;
	private List<Parameter> parameters;
	
	public CommonSetting(JSONObject json){
		this.json = json;
		try {
			// A missing or non-array "parameters" leaves parameters null rather than empty, so
			// getParameters callers must handle null.
			this.parameters = parametersBuilder(this.json.getJSONArray("parameters"));
		} catch (JSONException e) {
			Log.e(TAG, "[CommonSetting()] Failed to build parameters", e);
			this.parameters = null;
		}
	}

	/**
	 * Each element must wrap a "parameter" object with type, defaultValue and name; link and its
	 * key, source and extra are optional. The first malformed element ends the loop and the
	 * entries built so far are returned: if element 2 of 3 lacks "name", the list holds one
	 * parameter.
	 */
	private List<Parameter> parametersBuilder(JSONArray json) {
		List<Parameter> parameters = new ArrayList<Parameter>();
		try {
			JSONObject jsonObject;
			for(int i=0; i<json.length(); i++){
				jsonObject = json.getJSONObject(i).getJSONObject("parameter");
				Parameter parameter = new Parameter();
				parameter.setType(jsonObject.getString("type"));
				// The default value is kept as the raw JSON value, which may be a string, number,
				// nested object or JSONObject.NULL.
				parameter.setDefaultValue(jsonObject.get("defaultValue"));
				parameter.setName(jsonObject.getString("name"));
				if(jsonObject.has("link")){
					LinkValue link = new LinkValue();
					JSONObject jsonLink = jsonObject.getJSONObject("link");
					if(jsonLink.has("key")){
						link.setKey(jsonLink.getString("key"));
					}
					if(jsonLink.has("source")){
						link.setSource(jsonLink.getString("source"));
					}
					if(jsonLink.has("extra")){
						link.setExtra(jsonLink.getString("extra"));
					}
					parameter.setLink(link);
				}
				
				parameters.add(parameter);
			}
		} catch (JSONException e) {
			Log.e(TAG, "[parametersBuilder] Failed to build parameters",e );
		}
		
		return parameters;
	}

	@Override
	public String getUid() {
		String uid = null;
		try {
			uid = this.json.getString("uid");
		} catch (JSONException e) {
			Log.e(TAG, "[getUid] Failed to get uid",e);
		}
		return uid;
	}

	@Override
	public Integer getAppId() {
		Integer appId = null;
		try {
			// getInt also accepts numeric strings, so "42" yields 42, while a non-numeric value is
			// logged and yields null.
			appId = this.json.getInt("appId");
		} catch (JSONException e) {
			Log.e(TAG, "[getAppId] Failed to get appId", e);
		}
		return appId;
	}

	@Override
	public String getName() {
		String name = null;
		try {
			name = this.json.getString("name");
		} catch (JSONException e) {
			Log.e(TAG, "[getName] Failed to get name",e);
		}
		return name;
	}

	@Override
	public String getEncoding() {
		String encoding = null;
		try {
			encoding = this.json.getString("encoding");
		} catch (JSONException e) {
			Log.e(TAG, "[getEncoding] Failed to get encoding",e);
		}
		return encoding;
	}

	@Override
	public Integer getSettingId() {
		// isNull is true for both a missing key and an explicit JSON null, so these cases return
		// null without logging, unlike the other getters.
		if(!this.json.isNull("settingId")){
			try {
				return this.json.getInt("settingId");
			} catch (JSONException e) {
				Log.e(TAG, "[getSettingId] Failed to get settingId", e);
			}
		}
		return null;
	}

	@Override
	public List<Parameter> getParameters() {
		return this.parameters;
	}

	@Override
	public Date getCreated() {
		return null;
	}

	@Override
	public Date getUpdated() {
		return null;
	}

	@Override
	public Boolean getUseDefaultValue() {
		Boolean useDefaultValue = null;
		try {
			// getBoolean accepts JSON booleans and the strings "true" or "false" in any case.
			useDefaultValue = this.json.getBoolean("useDefaultValue");
		} catch (JSONException e) {
			Log.e(TAG, "[getUseDefaultValue] Failed to get useDefaultValue", e);
		}
		return useDefaultValue;
	}

	@Override
	public Boolean getUseAddReferentiel() {
		Boolean useAddReferentiel = null;
		try {
			useAddReferentiel = this.json.getBoolean("useAddReferentiel");
		} catch (JSONException e) {
			Log.e(TAG, "[getUseAddReferentiel] Failed to get useAddReferentiel", e);
		}
		return useAddReferentiel;
	}

	@Override
	public String toString() {
		return "CommonSetting [getUid()=" + getUid() + ", getAppId()="
				+ getAppId() + ", getName()=" + getName() + ", getEncoding()="
				+ getEncoding() + ", getSettingId()=" + getSettingId()
				+ ", getParameters()=" + getParameters() + ", getCreated()="
				+ getCreated() + ", getUpdated()=" + getUpdated()
				+ ", getUseDefaultValue()=" + getUseDefaultValue()
				+ ", getUseAddReferentiel()=" + getUseAddReferentiel() + "]";
	}

}
