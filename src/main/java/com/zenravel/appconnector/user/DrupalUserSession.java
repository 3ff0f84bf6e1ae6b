/*
 * Holds a Drupal session together with a settings id and an app id, and exposes them as an
 * IUserSession whose type is "Drupal". getEncodedMurUser joins the two ids with the session's id
 * and name, separated by "|", and returns that string as UTF-8 bytes in Base64 with no line
 * wrapping.
 */
package com.zenravel.appconnector.user;

import android.util.Base64;
import android.util.Log;

import com.zenravel.connector.user.IUserSession;
import com.zenravel.plugin.drupal.vo.DrupalSession;

public class DrupalUserSession implements IUserSession {

	private static final String TAG = "DrupalUserSession";
    
	protected DrupalSession session;
	protected int settingsId;
	protected int appId;
	
	public DrupalUserSession(DrupalSession session, int settingsId, int appId) {
		this.session = session;
		this.settingsId = settingsId;
		this.appId = appId;
	}

	public DrupalSession getSession() {
		return session;
	}

	public void setSession(DrupalSession session) {
		this.session = session;
	}

	public int getSettingsId() {
		return settingsId;
	}

	public void setSettingsId(int settingsId) {
		this.settingsId = settingsId;
	}

	public int getAppId() {
		return appId;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}
	
	/**
	 * Retourne le type de user
	 */
	public String getType() {
		return "Drupal";
	}
	
	/**
	 * Retourne le murUser encodé 
	 * @return String, representant le murUser
	 */
	public String getEncodedMurUser() {
		// Example: settingsId 3, appId 7, session id "a" and name "b" give "3|7|a|b" before
		// encoding. session must be non-null here, since this line runs outside the try.
		StringBuilder rawMurUser = new StringBuilder()
										.append(settingsId).append("|")
										.append(appId).append("|")
										.append(session.getSessionId()).append("|")
										.append(session.getSessionName());
		// Stays null, and is returned as null, when encoding throws; the error is only logged.
		String encodedMurUser = null;
		try {
			encodedMurUser = Base64.encodeToString(rawMurUser.toString().trim().getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (Exception e) {
			Log.e(TAG, "[getEncodedMurUser] Failed to encode MurUser", e);
		}
		return encodedMurUser;
	}
    
}
