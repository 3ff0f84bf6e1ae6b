/*
 * Splits an authentication JSON response into a session, read from the top-level fields, and a
 * user, read from the nested "user" object.
 */
package com.zenravel.plugin.drupal.vo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Drupal authentification response (json).
 * 
 */
public class DrupalAuthentication {
	private DrupalSession session;
	private DrupalUser user;

	/**
	 * Construct.
	 * 
	 * @param JSONObject json.
	 */
	public DrupalAuthentication(final JSONObject json) {
		this.session = new DrupalSession(json);

		// A missing or non-object "user" leaves user null, and the session is still kept.
		try {
			this.user = new DrupalUser(json.getJSONObject("user"));
		} catch (final JSONException e) {
		}
	}

	public DrupalSession getSession() {
		return this.session;
	}

	public DrupalUser getUser() {
		return this.user;
	}

	@Override
	public String toString() {
		return "DrupalAuthentication{" + "session=" + session + ", user=" + user + '}';
	}

}
