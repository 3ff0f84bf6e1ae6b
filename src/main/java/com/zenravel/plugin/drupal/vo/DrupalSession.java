/*
 * Holds Drupal session credentials parsed from either of two JSON field layouts, or set through
 * setters when built empty. Each value prefers the first layout's key and falls back to the
 * second. RESTServerClient reads the name and id to build its Cookie header.
 */
package com.zenravel.plugin.drupal.vo;

import android.util.Log;

import com.zenravel.plugin.drupal.helper.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *         Drupal session response (json). We have 2 versions of drupal
 *         response: Version #1 "sessid", "session_name", "token";
 *         Version #2 "ssid", "ssname", "sstoken".
 * 
 */
public class DrupalSession {

	private static final String TAG = "DrupalSession";

	/**
	 * A null json leaves all four fields null, the same as the no-argument constructor.
	 */
	public DrupalSession(JSONObject json) {
		if (json != null) {
			// has() alone picks the key, so a present "sessid" wins over "ssid" whatever its
			// value.
			if (json.has("sessid")) {
				this.sessionId = JsonHelper.getString(json, "sessid");
			} else if (json.has("ssid")) {
				this.sessionId = JsonHelper.getString(json, "ssid");
			}

			if (json.has("session_name")) {
				this.sessionName = JsonHelper.getString(json, "session_name");
			} else if (json.has("ssname")) {
				this.sessionName = JsonHelper.getString(json, "ssname");
			}

			if (json.has("token")) {
				this.token = JsonHelper.getString(json, "token");
			} else if (json.has("sstoken")) {
				this.token = JsonHelper.getString(json, "sstoken");
			}

			if (json.has("user")) {
				// userUid comes from the nested user object; if "user" is not an object, the error
				// is logged and userUid stays null.
				try {
					this.userUid = JsonHelper.getString(json.getJSONObject("user"), "uid");
				} catch (JSONException e) {
					Log.e(TAG, "[DrupalSession()]", e);
				}
			}
		}
	}

	public DrupalSession() {
	}

	private String sessionId;
	private String sessionName;
	private String token;
	private String userUid;

	public String getSessionId() {
		return this.sessionId;
	}

	public void setSessionId(String id) {
		this.sessionId = id;
	}

	public String getSessionName() {
		return this.sessionName;
	}

	public void setSessionName(String name) {
		this.sessionName = name;
	}

	public String getToken() {
		return this.token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUserUid() {
		return this.userUid;
	}

	public void setUserUid(String id) {
		this.userUid = id;
	}

	@Override
	public String toString() {
		return "DrupalSession [sessionId=" + this.sessionId + ", sessionName=" + this.sessionName + ", token=" + this.token + ", userUid=" + this.userUid + "]";
	}
}
