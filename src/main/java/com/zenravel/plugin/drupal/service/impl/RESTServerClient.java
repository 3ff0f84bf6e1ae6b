/*
 * Collects request headers in a local map and only hands them to the inherited HTTP client when
 * the request is run. acceptJson, setToken and setCookie add entries to that map, and call then
 * passes the map, if not null, to the parent header setter before running the request. Header
 * helpers must therefore run before call.
 */
package com.zenravel.plugin.drupal.service.impl;

import com.zenravel.connector.enums.HTTPOperation;
import com.zenravel.connector.exception.DataException;
import com.zenravel.connector.http.HttpClientConnect;
import com.zenravel.connector.http.security.ISecurity;
import com.zenravel.plugin.drupal.vo.DrupalSession;

import java.util.HashMap;
import java.util.Map;

public class RESTServerClient extends HttpClientConnect {
	private HashMap<String, String> headerParam = new HashMap<String, String>();

	@Override
	public void create(String endpoint, HTTPOperation operation, ISecurity sec) throws DataException {
		super.create(endpoint, operation, sec);
	}

	/**
	 * The override accepts headers and drops them, so headers reach the parent only through the
	 * map from setHeaderParam or the helper methods.
	 */
	@Override
	@Deprecated
	public void setParametersHeader(HashMap<String, String> parameters) {
	}

	public HashMap<String, String> getHeaderParam() {
		return headerParam;
	}

	public void setHeaderParam(HashMap<String, String> headerParam) {
		this.headerParam = headerParam;
	}

	@Override
	public void setParametersForm(Map<String, Object> parameters) {
		super.setParametersForm(parameters);
	}

	@Override
	public void setParametersQuery(Map<String, Object> parameters) {
		super.setParametersQuery(parameters);
	}

	@Override
	public String call() {
		// A map replaced with null through setHeaderParam skips the header step.
		if (headerParam != null) {
			super.setParametersHeader(headerParam);
		}

		return super.call();
	}

	/**
	 * method acceptJson.
	 * 
	 * @return void
	 */
	public void acceptJson() {
		headerParam.put("Accept", "application/json");
	}

	/**
	 * method setToken.
	 * 
	 * @param String
	 *            token
	 * @return void
	 */
	public void setToken(final String token) {
		getHeaderParam().put("X-CSRF-Token", token);
	}

	/**
	 * method setCookie.
	 * 
	 * @param DrupalSession
	 *            session
	 * @return void
	 */
	public void setCookie(final DrupalSession session) {
		// The cookie value is name=id, so "SESS1" and "abc" give "SESS1=abc"; with no session
		// name, no header is written.
		if (session != null && session.getSessionName() != null) {
			getHeaderParam().put("Cookie", session.getSessionName() + "=" + session.getSessionId());
		}
	}
}
