/*
 * Wraps the "rest" object of a connector's raw JSON settings as an IRestProtocolSetting. Each
 * getter reads its key from the kept object on every call, logs a JSONException and returns null
 * instead of throwing.
 */
package com.zenravel.appconnector.settings.protocol;

import android.util.Log;

import com.zenravel.connector.model.protocol.IRestProtocolSetting;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings for Rest
 * 
 */
public class RestProtocolSetting extends IRestProtocolSetting {

	private static final String TAG = "RestProtocolSetting";

	private JSONObject json;

	/**
	 * Initialize with raw data
	 * 
	 * @param json settings raw
	 */
	public RestProtocolSetting(JSONObject json) {
		try {
			this.json = json.getJSONObject("rest");
		} catch (JSONException e) {
			Log.e(TAG, "[RestProtocolSetting()] Failed to build RestProtocolSetting", e);
		}
	}

	@Override
	public String getMethod() {
		String method = null;
		try {
			// AndroidRestConnector upper-cases this value to pick an HTTPOperation, e.g. "get"
			// becomes GET.
			method = json.getString("method");
		} catch (JSONException e) {
			Log.e(TAG, "[getMethod] Failed to get method", e);
		}
		return method;
	}

	@Override
	public String getContentType() {
		String method = null;
		try {
			method = json.getString("contentType");
		} catch (JSONException e) {
			Log.e(TAG, "[getContentType] Failed to get contentType", e);
		}
		return method;
	}

	@Override
	public String getDataType() {
		String method = null;
		try {
			method = json.getString("dataType");
		} catch (JSONException e) {
			Log.e(TAG, "[getDataType] Failed to get dataType", e);
		}
		return method;
	}

	@Override
	public String getSecurity() {
		String security = null;
		try {
			// AndroidRestConnector maps this through SecurityType.is to choose DRUPAL, WSSE,
			// AUTHORIZE or no extra headers.
			security = json.getString("security");
		} catch (JSONException e) {
			Log.e(TAG, "[getSecurity] Failed to get security", e);
		}
		return security;
	}

	@Override
	public String getUrl() {
		String url = null;
		try {
			// buildParams then replaces each {name} placeholder with a "url" parameter, e.g.
			// "/items/{id}" with id 7 gives "/items/7".
			url = json.getString("url");
		} catch (JSONException e) {
			Log.e(TAG, "[getUrl] Failed to get url", e);
		}
		return url;
	}

}
