package com.zenravel.appconnector.settings.protocol.impl;

import android.content.Context;
import android.util.Log;

import com.zenravel.appconnector.security.BasicSecurity;
import com.zenravel.appconnector.security.ConnectorDrupalSecurity;
import com.zenravel.appconnector.security.SecurityType;
import com.zenravel.appconnector.security.WSSESecurity;
import com.zenravel.appconnector.settings.protocol.RestProtocolSetting;
import com.zenravel.appconnector.user.DrupalUserSession;
import com.zenravel.appconnector.util.ConnectorPreferenceUtils;
import com.zenravel.connector.enums.HTTPOperation;
import com.zenravel.connector.exception.ConnectorException;
import com.zenravel.connector.exception.DataException;
import com.zenravel.connector.exception.HttpException;
import com.zenravel.connector.helper.ICustomDelegate;
import com.zenravel.connector.http.HttpClientConnect;
import com.zenravel.connector.http.IHttpConnect;
import com.zenravel.connector.http.security.ISecurity;
import com.zenravel.connector.model.AbstractRestConnector;
import com.zenravel.connector.model.Parameter;
import com.zenravel.connector.model.settings.ICommonSetting;
import com.zenravel.connector.user.IUserSession;
import com.zenravel.plugin.drupal.exception.AuthentificationException;
import com.zenravel.plugin.drupal.exception.ServiceNotAvailableException;
import com.zenravel.plugin.drupal.service.DrupalUserService;
import com.zenravel.plugin.drupal.service.impl.DrupalUserServiceImpl;
import com.zenravel.plugin.drupal.vo.DrupalAuthentication;
import com.zenravel.plugin.drupal.vo.DrupalSession;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Rest connector for APIs
 * 
 */
public class AndroidRestConnector extends AbstractRestConnector {

	private static final String TAG = "ARestConnector";
	private static final String TAG_PARAMS = TAG + "_PARAMS";

	/** Context */
	private WeakReference<Context> context;
	private ICustomDelegate delegate;

	/**
	 * Initialize with a context
	 * 
	 * @param context Context
	 */
	public AndroidRestConnector(Context context) {
		// The context is held weakly because the factory keeps this connector in a static field.
		// getContext returns null once the context is collected.
		this.context = new WeakReference<Context>(context);
	}

	public Context getContext() {
		return context.get();
	}

	public void setCustomDelegate(ICustomDelegate delegate) {
		this.delegate = delegate;
	}

	@Override
	public String call(HashMap<String, Object> ctx, IUserSession userSession) throws ConnectorException,
			HttpException, DataException {
		RestProtocolSetting restSettings = (RestProtocolSetting) config.getProtocol();
		// The URL must be stored before buildParams, which substitutes "url"-type parameters into
		// this field.
		url = restSettings.getUrl();
		Log.d(TAG, "[call] url: " + url);
		ICommonSetting commonSettings = config.getCommon();

		// Build the parameters needed for the call
		buildParams(commonSettings, ctx);

		// This stays null. Every security type below works only by adding request headers.
		ISecurity security = null;

		// Authorization methods
		SecurityType securityType = SecurityType.is(restSettings.getSecurity());

		// Security values other than these three add no authorization header.
		switch (securityType) {
			case DRUPAL:
				configureDrupalSecurity(userSession);
				break;

			case WSSE:
				configureWSSESecurity();
				break;

			case AUTHORIZE:
				configureBasicSecurity();
				break;

			default:
				break;
		}

		return call(security);
	}

	/**
	 * Modify the header parameters witht the BASIC access authentification
	 */
	private void configureBasicSecurity() {
		BasicSecurity secur = new BasicSecurity(settings);
		headerParam.put("Authorization", secur.getAuthenticationHeader());
	}

	/**
	 * Modify the header parameters with the Drupal access authentification
	 * 
	 * @throws ConnectorException Failed to access Drupal user method
	 */
	private void configureDrupalSecurity(IUserSession userSession) throws ConnectorException {
		// Logged-in headers are used only for settings labelled "Drupal Settings" with a non-null
		// session. Otherwise the configured credentials are used. The session must be a
		// DrupalUserSession or the cast throws.
		if (settings.getLabel().equals("Drupal Settings") && userSession != null) {
			// Connected user
			if (userSession != null) {
				// The CSRF token is sent only for non-GET methods, while the session cookie is
				// always sent.
				if (!"GET".equals(((RestProtocolSetting) config.getProtocol())
						.getMethod().toUpperCase(Locale.getDefault()))) {
					headerParam.put("X-CSRF-Token", ((DrupalUserSession) userSession).getSession().getToken());
				}
				headerParam.put("Cookie",
						((DrupalUserSession) userSession).getSession().getSessionName() + "="
								+ ((DrupalUserSession) userSession).getSession().getSessionId());
			}
		} else {
			ConnectorDrupalSecurity secur = new ConnectorDrupalSecurity(settings);

			// Check if credential have been set, if yes try to connect
			// anonymously
			if (secur.getLogin() != null && !secur.getLogin().isEmpty() && secur.getPassword() != null
					&& !secur.getPassword().isEmpty()) {
				configureAnonymousDrupalSecurity(secur);
			}
		}
	}

	/**
	 * Try to connect to the Drupal instance anonymously. a previous session
	 * will be loaded or created
	 * 
	 * @param secur Drupal connector configuration
	 * @throws ConnectorException Failed to connect Drupal anonymous user
	 */
	private void configureAnonymousDrupalSecurity(ConnectorDrupalSecurity secur) throws ConnectorException {
		// The session is cached per app id and setting id, so the login runs once and later calls
		// reuse the stored session.
		DrupalSession session = ConnectorPreferenceUtils.loadAnonymousDrupalSession(getContext(), config.getCommon()
				.getAppId(), config.getCommon().getSettingId());

		// No saved session then we try to connect
		if (session == null) {
			DrupalUserService userService = new DrupalUserServiceImpl(secur, "ignoreCookies");

			try {
				DrupalAuthentication drupalAuth = userService.userLogin(secur.getLogin(), secur.getPassword());
				// A null result saves nothing and adds no header.
				if (drupalAuth != null) {
					session = drupalAuth.getSession();
					// Save the session for future use
					ConnectorPreferenceUtils.saveAnonymousDrupalSession(getContext(), config.getCommon().getAppId(),
							config.getCommon().getSettingId(), session);
				}
			} catch (ServiceNotAvailableException e) {
				Log.e(TAG, "[configureAnonymousDrupalSecurity] Service Not Available", e);
				// Both failure kinds surface as ConnectorException, and the cause is only logged.
				throw new ConnectorException("Failed to access Drupal user method");
			} catch (AuthentificationException e) {
				Log.e(TAG, "[configureAnonymousDrupalSecurity] Authentification failed", e);
				throw new ConnectorException("Failed to connect Drupal anonymous user");
			}
		}
		if (session != null) {
			if (!"GET".equals(((RestProtocolSetting) config.getProtocol())
					.getMethod().toUpperCase(Locale.getDefault()))) {
				headerParam.put("X-CSRF-Token", session.getToken());
			}
			headerParam.put("Cookie", session.getSessionName() + "=" + session.getSessionId());
		}
	}

	/**
	 * Modify the header parameters with the WSSE access
	 */
	private void configureWSSESecurity() {
		WSSESecurity secur = new WSSESecurity(settings);
		String authorize = secur.getWsseAuthorize();
		String wsse = secur.buildCredentials();
		headerParam.put("Authorization", authorize);
		headerParam.put("X-WSSE", wsse);
	}

	/**
	 * Call the configured http resource with the good parameters.
	 * 
	 * @param security ISecurity
	 * @return Response as String
	 * @throws ConnectorException Failed to access resource
	 * @throws DataException Failed to extract response content
	 * @throws HttpException Request error code
	 */
	private String call(ISecurity security) throws ConnectorException, DataException, HttpException {
		RestProtocolSetting restSettings = (RestProtocolSetting) config.getProtocol();
		ICommonSetting commonSettings = config.getCommon();

		// Real request
		IHttpConnect http = new HttpClientConnect();

		// HttpConnect object configuration
		HTTPOperation operation = HTTPOperation.valueOf(restSettings.getMethod().toUpperCase());
		http.create(url, operation, security);
		// UTF-8 is the default, replaced only when the common settings give a non-empty encoding.
		http.setEncoding("UTF-8");
		if (commonSettings.getEncoding().length() > 0) {
			http.setEncoding(commonSettings.getEncoding());
		}

		http.setParametersHeader(headerParam);
		http.setParametersForm(formParam);
		http.setParametersQuery(queryParam);

		// Only header names are logged, values may hold credentials
		Log.d(TAG_PARAMS, "[call] header: " + headerParam.keySet());
		Log.d(TAG_PARAMS, "[call] form: " + formParam);
		Log.d(TAG_PARAMS, "[call] query: " + queryParam);

		// Elapsed time is recorded only for a 200 response.
		long s = System.currentTimeMillis();
		String r = http.call();

		// Any code other than 200, including other 2xx codes, throws with the code attached.
		if (http.getResponseCode() != 200) {
			throw new HttpException("Response code : " + http.getResponseCode() + ", url:" + url, http.getResponseCode());
		} else {
			if (r != null) {
				r = r.trim();
			}
			time = System.currentTimeMillis() - s;
		}

		return r;
	}

	/**
	 * Build Header, Query and Form parameters for call
	 * 
	 * @param commonSettings ICommonSettings
	 * @param ctx Context request (those value will override the default one if
	 *        not {@code null})
	 */
	private void buildParams(ICommonSetting commonSettings, HashMap<String, Object> ctx) {
		// The maps are recreated on every call so headers or values from a previous call are not
		// reused.
		formParam = new HashMap<String, Object>();
		queryParam = new HashMap<String, Object>();
		headerParam = new HashMap<String, String>();

		if (commonSettings != null) {
			for (Parameter p : commonSettings.getParameters()) {
				// Check if a value was passed by the context
				Object value = null;
				if (ctx != null && ctx.containsKey(p.getName())) {
					value = ctx.get(p.getName());
				}

				// A null or empty context value falls back to the parameter default. If that is
				// also null, the parameter is skipped.
				if (value == null || "".equals(value)) {
					value = p.getDefaultValue();
				}

				if (value != null) {
					// Type names match case-sensitively, and unknown types are ignored.
					if ("get".equals(p.getType())) {
						queryParam.put(p.getName(), value);
					} else if ("post".equals(p.getType())) {
						formParam.put(p.getName(), value);
					} else if ("url".equals(p.getType())) {
						// Check if it's an array or a string
						if (value instanceof String) {
							// Every "{name}" placeholder is replaced. For example, "/node/{id}"
							// with id "42" becomes "/node/42".
							url = url.replace("{" + p.getName() + "}", value.toString());
						} else {
							if (value instanceof ArrayList<?>) {
								@SuppressWarnings("unchecked")
								ArrayList<String> values = (ArrayList<String>) value;
								// Only the first list element is used. Other non-string values go
								// through toString.
								value = values.get(0);
							}
							url = url.replace("{" + p.getName() + "}", value.toString());
						}
					} else if ("header".equals(p.getType())) {
						// Check if it's an array or a string
						if (value instanceof String) {
							headerParam.put(p.getName(), value.toString());
						} else {
							// A non-string header value must be an ArrayList of strings, and only
							// its first element is sent.
							@SuppressWarnings("unchecked")
							ArrayList<String> values = (ArrayList<String>) value;
							headerParam.put(p.getName(), values.get(0));
						}
					}
				}
			}
		}

		// Check if a delegate has been set
		if (delegate != null) {
			delegate.updateFormParams(config.getCommon().getUid(), formParam);
			delegate.updateQueryParams(config.getCommon().getUid(), queryParam);
			delegate.updateHeaderParams(config.getCommon().getUid(), headerParam);
		}
	}
}
