/*
 * Holds a login and password taken from settings arguments and turns them into HTTP basic
 * authentication. It can register them as credentials on a commons-httpclient client, or build an
 * Authorization header value. The Settings constructor matches argument names "login" and
 * "password" exactly. A later duplicate overwrites an earlier one, and other names are ignored.
 * makeSecurity and getAuthenticationHeader read the fields when they are called, so setters used
 * afterwards change what they produce.
 */
package com.zenravel.appconnector.security;

import android.util.Base64;

import com.zenravel.connector.exception.ServiceException;
import com.zenravel.connector.http.security.ISecurity;
import com.zenravel.connector.model.ArgumentValue;
import com.zenravel.connector.model.security.AbstractSecurity;
import com.zenravel.connector.model.settings.Settings;

import java.util.List;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;

public class BasicSecurity extends AbstractSecurity implements ISecurity {

	public static final String NAME = "Authorize";
	public String login;
	public String password;
	
	public BasicSecurity() {
		super();
		// The type string is NAME, which SecurityType.is maps to AUTHORIZE.
		type = NAME;
	}

	public BasicSecurity(Settings settings) {
		super();
		type = NAME;
		if(settings != null) {
			List<ArgumentValue> values = settings.getArguments();
			if(values != null && !values.isEmpty()) {
				for (ArgumentValue value : values) {
					// Every argument name must be non-null, because switching on a null String
					// throws NullPointerException.
					switch (value.getName()) {
					case "login":
						setLogin(value.getValue().toString());
						break;
					case "password":
						setPassword(value.getValue().toString());
						break;
					default:
						break;
					}
				}
			}
		}
	}
	
	@Override
	public String getType() {
		return type;
	}

	@Override
	public void setType(String type) {
		this.type = type;
	}
	
	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
	
	@Override
	public String toString() {
		return "BasicSecurity [login=" + login + ", password=" + password + "]";
	}
	
	private Credentials makeCredentiel() {
		return new UsernamePasswordCredentials(getLogin(), getPassword());
	}
	
	
	@Override
	public void makeSecurity(HttpClient c, HttpMethodBase m)
			throws ServiceException {
		// AuthScope.ANY offers these credentials to any host, port and realm the client contacts;
		// the method argument m is not consulted.
		c.getState().setCredentials(AuthScope.ANY, makeCredentiel());
	}
	
	/**
	 * The value is "login:password" in the platform default charset, Base64-encoded on one line by
	 * NO_WRAP; for example login "a" and password "b" give "Basic YTpi", and a null field
	 * contributes the text "null".
	 */
	public String getAuthenticationHeader() {
		  return new String("Basic "
			      + Base64.encodeToString(
			          (getLogin() + ":" + getPassword()).getBytes(), Base64.NO_WRAP));
	}

}
