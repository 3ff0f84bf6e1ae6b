/*
 * Reads endpoint and credential values for a Drupal-style service from settings arguments and
 * exposes them through IMurSettings getters. It also serves as an ISecurity whose makeSecurity
 * leaves the request unchanged. Only urlEndpoint, userMethod and apiCredential are recognised.
 * apiCredential is Base64 text that is decoded and split into login and password. The remaining
 * getters yield null or false.
 */
package com.zenravel.appconnector.security;

import android.util.Base64;
import android.util.Log;

import com.zenravel.connector.exception.ServiceException;
import com.zenravel.connector.http.security.ISecurity;
import com.zenravel.connector.model.ArgumentValue;
import com.zenravel.connector.model.settings.Settings;
import com.zenravel.plugin.drupal.settings.IMurSettings;

import java.util.List;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethodBase;

public class ConnectorDrupalSecurity implements ISecurity, IMurSettings {

	private static final String TAG = "ConnectorDrupalSecurity";
	private String urlEndpoint;
	private String versionService;
	private String fileMethod;
	private String pushMethod;
	private String userMethod;
	private String authentification;
	private String login;
	private String password;

	public ConnectorDrupalSecurity(Settings settings) {
		if (settings != null) {
			List<ArgumentValue> values = settings.getArguments();
			if (values != null && !values.isEmpty()) {
				for (ArgumentValue value : values) {
					// Names are compared case-insensitively, so "URLENDPOINT" also matches, and a
					// later duplicate overwrites an earlier value.
					if ("urlEndpoint".equalsIgnoreCase(value
							.getName())) {
						urlEndpoint = value.getValue().toString();
					} else if ("userMethod"
							.equalsIgnoreCase(value.getName())) {
						userMethod = value.getValue().toString();
					} else if ("apiCredential"
							.equalsIgnoreCase(value.getName())) {
						// Base64 encoded "login:password"
						try {
						// For example "dXNlcjpwYXNz" decodes to "user:pass", giving login "user"
						// and password "pass"; malformed Base64 throws inside the try, is logged,
						// and leaves both fields as they were.
						byte[] data = Base64.decode(value.getValue().toString(),
								Base64.DEFAULT);
						String text = new String(data, "UTF-8");
						// The text is split at the first colon only, so the password may contain
						// colons. Without a colon there is one part and nothing is assigned.
						String[] credentials = text.split(":", 2);
						if (credentials.length == 2) {
							login = credentials[0];
							password = credentials[1];
						}
						} catch (Exception e) {
							Log.e(TAG, "[ConnectorDrupalSecurity] Failed to decode base64 credentials",e);
						}
					}
				}
			}
		}
	}

	@Override
	public String getUrlEndpoint() {
		return urlEndpoint;
	}

	@Override
	public String getUserMethod() {
		return userMethod;
	}

	@Override
	public String getAuthentification() {
		return authentification;
	}

	@Override
	public String getVersionService() {
		return versionService;
	}

	@Override
	public String getLogin() {
		return login;
	}

	@Override
	public String getPassword() {
		return password;
	}

	@Override
	public String getPushMethod() {
		return null;
	}

	@Override
	public String getMediaMethod() {
		return null;
	}

	@Override
	public String getDefaultLanguage() {
		return null;
	}

	@Override
	public boolean isMultiLanguageEnabled() {
		return false;
	}

	@Override
	public List<String> getLanguageAvailable() {
		return null;
	}

	@Override
	public String getType() {
		// "Drupal" is not among SecurityType's strings, so SecurityType.is on this value returns
		// NONE.
		return "Drupal";
	}

	@Override
	public void makeSecurity(HttpClient c, HttpMethodBase m)
			throws ServiceException {

	}

}
