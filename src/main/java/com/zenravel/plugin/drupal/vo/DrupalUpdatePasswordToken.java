/*
 * Wraps a password-reset JSON response. The reset token and message are read directly, and the
 * same object is also parsed as an authentication into the public auth field, so session and user
 * come from one payload.
 */
package com.zenravel.plugin.drupal.vo;

import com.zenravel.plugin.drupal.helper.JsonHelper;

import org.json.JSONObject;

public class DrupalUpdatePasswordToken {
	private JSONObject json;
	public DrupalAuthentication auth;

	/**
	 * Construct.
	 * 
	 * @param JSONObject
	 *            json.
	 */
	public DrupalUpdatePasswordToken(final JSONObject json) {
		this.json = json;
		this.auth = new DrupalAuthentication(json);
	}

	/**
	 * @return String token.
	 */
	public String getToken() {
		return JsonHelper.getString(this.json, "pass_reset_token");
	}

	/**
	 * @return String message.
	 */
	public String getMessage() {
		return JsonHelper.getString(this.json, "message");
	}

	@Override
	public String toString() {
		return (this.json != null) ? this.json.toString() : null;
	}

}
