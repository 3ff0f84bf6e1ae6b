/*
 * Wraps one Apache Commons HttpClient request. create picks the HTTP verb and builds the method
 * object for the URL. The setParameters methods attach query, form or header data to that object,
 * and call executes it on a fresh HttpClient and returns the body as a string. create must come
 * first, because every parameter setter and call work on the method it builds. The status code,
 * error text and response cookies of the last call stay in fields, where the getters read them and
 * getResponse bundles them.
 */
package com.zenravel.connector.http;

import com.zenravel.connector.enums.HTTPOperation;
import com.zenravel.connector.exception.DataException;
import com.zenravel.connector.exception.HttpException;
import com.zenravel.connector.http.security.ISecurity;

import com.zenravel.connector.model.security.AuthenticateSecurity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HeaderElement;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.DeleteMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.HeadMethod;
import org.apache.commons.httpclient.methods.OptionsMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.params.HttpMethodParams;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;

public class HttpClientConnect implements IHttpConnect {
	public final static String	CONTENT_TYPE					= "application/x-www-form-urlencoded";
	/**
	 * Status that call reports when an exception is thrown before any HTTP status was received.
	 */
	public static final int		ERROR_CODE_UKNOW_HOST			= 1001;
	private static final String	NAME_VALUE_SEPARATOR			= "=";
	private static final String	PARAMETER_SEPARATOR				= "&";

	private String				encoding;
	private String				cookiePolicy;
	/**
	 * Request object built by create and shared by the parameter setters and call; it is null
	 * after clear.
	 */
	private HttpMethodBase		method;
	protected HTTPOperation		operation;
	protected String			url;
	protected ISecurity			_security;
	private int					_retry;
	private int					_timeOut;
	private int					_readTimeOut;
	private int					_statusCode;
	/**
	 * Elements of a response's Set-Cookie header; a call whose response lacks that header leaves
	 * it unchanged, and so does clear.
	 */
	private HeaderElement[]		responseCookie;
	/**
	 * Class and message of the exception caught by call; each call resets it to null at the start.
	 */
	protected String			error;

	public HttpClientConnect() {
	}

	/**
	 * Create HTTP Call without data .
	 * 
	 * @param url
	 * @param isGet
	 * @param security
	 *            Don't try to access network in this methode
	 * @throws HttpException
	 */
	public void create(String url, boolean isGet, ISecurity security)
			throws HttpException {
		// url must be assigned before the builder runs, because each build method reads this.url.
		this.url = url;
		this.operation = (isGet) ? HTTPOperation.GET : HTTPOperation.POST;
		this.method = (isGet) ? buildGetMethod() : buildPostMethod();

		if (security != null) {
			// Only an AuthenticateSecurity is kept here, and any other type leaves _security as it
			// was; the HTTPOperation overload instead keeps any non-null security.
			if (security instanceof AuthenticateSecurity) {
				_security = (AuthenticateSecurity) security;
			}
		}
	}

	/**
	 * Create HTTP Call with data .
	 * 
	 * @param url
	 * @param operation
	 * @param security
	 *            Don't try to access network in this methode
	 * @throws DataException
	 */
	public void create(String url, HTTPOperation operation, ISecurity security)
			throws DataException {
		this.url = url;
		this.operation = operation;
		this.method = buildMethod(this.operation);

		if (security != null) {
			if (security instanceof ISecurity) {
				_security = security;
			}
		}
	}

	private HttpMethodBase buildMethod(HTTPOperation operation) {
		HttpMethodBase m = null;
		// A null operation makes this enum switch throw NullPointerException, and any constant not
		// handled below leaves m null.
		switch (operation) {
		case GET:
			m = buildGetMethod();
			break;
		case POST:
			m = buildPostMethod();
			break;
		case PUT:
			m = buildPutMethod();
			break;
		case DELETE:
			m = buildDeleteMethod();
			break;
		case HEAD:
			m = buildHeadMethod();
			break;
		case OPTIONS:
			m = buildOptionsMethod();
			break;
		default:
			break;
		}
		return m;
	}

	/**
	 * Build a GET method
	 * 
	 * @return
	 */
	private GetMethod buildGetMethod() {
		return new GetMethod(this.url);
	}

	/**
	 * Build a POST method
	 * 
	 * @return
	 */
	private org.apache.commons.httpclient.methods.PostMethod buildPostMethod() {
		return new PostMethod(this.url);
	}

	/**
	 * Build a PUT method
	 * 
	 * @return
	 */
	protected PutMethod buildPutMethod() {
		return new PutMethod(this.url);
	}

	/**
	 * Build a HEAD method
	 * 
	 * @return
	 */
	protected HeadMethod buildHeadMethod() {
		return new HeadMethod(this.url);
	}

	/**
	 * Build a DELETE method
	 * 
	 * @return
	 */
	protected DeleteMethod buildDeleteMethod() {
		return new DeleteMethod(this.url);
	}

	/**
	 * Build a OPTIONS method
	 * 
	 * @return
	 */
	protected OptionsMethod buildOptionsMethod() {
		return new OptionsMethod(this.url);
	}

	private HttpMethodBase getMethod() {
		return this.method;
	}

	/**
	 * Return POST method if the current operation method is POST, else return
	 * null.
	 * 
	 * @return
	 */
	protected PostMethod getMethodPost() {
		// This also returns null when no method has been built yet, because instanceof is false
		// for null.
		if (!(this.method instanceof PostMethod))
			return null;
		return (PostMethod) this.getMethod();
	}

	/**
	 * Return GET method if the current operation method is GET, else return
	 * null.
	 * 
	 * @return
	 */
	protected GetMethod getMethodGet() {
		if (!(this.method instanceof GetMethod))
			return null;
		return (GetMethod) this.getMethod();
	}

	/**
	 * Return PUT method if the current operation method is PUT, else return
	 * null.
	 * 
	 * @return
	 */
	protected PutMethod getMethodPut() {
		if (!(this.method instanceof PutMethod))
			return null;
		return (PutMethod) this.getMethod();
	}

	/**
	 * Return DELETE method if the current operation method is DELETE, else
	 * return null.
	 * 
	 * @return
	 */
	protected DeleteMethod getMethodDelete() {
		if (!(this.method instanceof DeleteMethod))
			return null;
		return (DeleteMethod) this.getMethod();
	}

	/**
	 * Return HEAD method if the current operation method is HEAD, else return
	 * null.
	 * 
	 * @return
	 */
	protected HeadMethod getMethodHead() {
		if (!(this.method instanceof HeadMethod))
			return null;
		return (HeadMethod) this.getMethod();
	}

	/**
	 * Return OPTION method if the current operation method is OPTION, else
	 * return null.
	 * 
	 * @return
	 */
	protected OptionsMethod getMethodOptions() {
		if (!(this.method instanceof OptionsMethod))
			return null;
		return (OptionsMethod) this.getMethod();
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public String getCookiePolicy() {
		return cookiePolicy;
	}

	public void setCookiePolicy(String cookiePolicy) {
		this.cookiePolicy = cookiePolicy;
	}

	/**
	 * Set retry number
	 */
	public void setRetry(int i) {
		_retry = i;
	}

	/**
	 * Set time limit
	 */
	public void setTimeout(int i) {
		_timeOut = i;
	}

	/**
	 * 
	 * Set parameters in the URL query string
	 * 
	 * @param params
	 */
	public void setParametersQuery(Map<String, Object> params) {
		// A String or Integer value becomes one pair, while an ArrayList or JSONArray expands to
		// one pair per element under the same name, so a JSONArray [1, 2] under "id" gives
		// id=1&id=2. Any other type, including null, adds nothing.
		List<NameValuePair> data = new ArrayList<NameValuePair>();
		Iterator<String> it = params.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			Object o = params.get(key);
			if ((o instanceof String) || (o instanceof Integer)) {
				data.add(new NameValuePair(key, o.toString()));
			} else {
				String name = key;
				Object values = o;
				if (values instanceof ArrayList<?>) {
					ArrayList<String> valuesTrue = (ArrayList<String>) values;
					if (!name.endsWith("[]") && valuesTrue.size() > 1) {
					}

					for (String str : valuesTrue) {
						data.add(new NameValuePair(name, str));
					}

				} else if (values instanceof JSONArray) {
					JSONArray valuesTrue = (JSONArray) values;
					if (!name.endsWith("[]") && valuesTrue.length() > 1) {
					}
					for (int i = 0; i < valuesTrue.length(); i++) {
						data.add(new NameValuePair(name, valuesTrue
								.optString(i)));
					}
				}
			}
		}
		NameValuePair[] dataArray = new NameValuePair[data.size()];
		dataArray = data.toArray(dataArray);
		// Replaces the method's current query string with these pairs.
		this.method.setQueryString(dataArray);
	}

	/**
	 * 
	 * Set parameters for POST and PUT in form format
	 * 
	 * @param params
	 */
	public void setParametersForm(Map<String, Object> params) {

		// GET requests carry no body, so the map is ignored for them.
		if (this.operation != HTTPOperation.GET) {
			List<NameValuePair> data = new ArrayList<NameValuePair>();
			Iterator<String> it = params.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				Object o = params.get(key);
				// Values are flattened by the same rules as in setParametersQuery.
				if ((o instanceof String) || (o instanceof Integer)) {
					data.add(new NameValuePair(key, o.toString()));
				} else {

					String name = key;
					if (!name.endsWith("[]")) {
					}
					Object values = o;
					if (values instanceof ArrayList<?>) {
						ArrayList<String> valuesTrue = (ArrayList<String>) values;

						for (String str : valuesTrue) {
							data.add(new NameValuePair(name, str));
						}
					} else if (values instanceof JSONArray) {
						JSONArray valuesTrue = (JSONArray) values;
						for (int i = 0; i < valuesTrue.length(); i++) {
							data.add(new NameValuePair(name, valuesTrue
									.optString(i)));
						}
					}

				}
			}
			NameValuePair[] dataArray = new NameValuePair[data.size()];
			dataArray = data.toArray(dataArray);

			// Only POST and PUT attach the pairs; for DELETE, HEAD and OPTIONS the array is built
			// and then dropped.
			if (this.operation == HTTPOperation.POST) {
				// setRequestBody lets the POST method encode the pairs as a form body itself.
				getMethodPost().setRequestBody(dataArray);
			} else if (this.operation == HTTPOperation.PUT) {
				String content;
				StringBuilder result = new StringBuilder();
				// Builds the x-www-form-urlencoded body by hand, URL-encoding each name and value
				// and joining them, so the pairs (a, "x y") and (b, null) give "a=x+y&b=".
				for (final NameValuePair parameter : dataArray) {

					final String encodedName = encode(parameter.getName(),
							encoding);
					final String value = parameter.getValue();
					final String encodedValue = value != null ? encode(value,
							encoding) : "";
					if (result.length() > 0) {
						result.append(PARAMETER_SEPARATOR);
					}
					result.append(encodedName);
					result.append(NAME_VALUE_SEPARATOR);
					result.append(encodedValue);
				}
				content = result.toString();

				try {
					// The entity receives encoding as it stands; call sets its UTF-8 default only
					// later, so before any call this is whatever setEncoding stored.
					StringRequestEntity requestEntity = new StringRequestEntity(
							content, CONTENT_TYPE, encoding);

					getMethodPut().setRequestEntity(requestEntity);
				} catch (UnsupportedEncodingException e) {
					// The exception is only printed, and the PUT method then has no body from this
					// map.
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * URL-encode the params with the given charset, UTF-8 by default
	 * 
	 * @param content
	 * @param charset
	 * @return
	 */
	private static String encode(final String content, final String charset) {
		try {
			// An unknown charset name comes out as an unchecked IllegalArgumentException instead
			// of the checked exception.
			return URLEncoder.encode(content, charset != null ? charset
					: "UTF-8");
		} catch (final java.io.UnsupportedEncodingException problem) {
			throw new IllegalArgumentException(problem);
		}
	}

	/**
	 * Return result for this call
	 * 
	 * @return
	 */
	public String call() {
		// Get HTTP client
		HttpClient httpclient = new HttpClient();
		// A new HttpClient is made on every call, so this check looks at fresh defaults and sets a
		// fixed browser-like User-Agent when none is present.
		if (httpclient.getParams().getParameter(HttpMethodParams.USER_AGENT) == null) {
			httpclient
					.getParams()
					.setParameter(
							HttpMethodParams.USER_AGENT,
							"Mozilla/5.0 (Windows; U; Windows NT 6.1; en-US; rv:1.9.2.2) Gecko/20100316 Firefox/3.6.2");
		}

		String responseBodyAsString = null;
		// Results of the previous call are cleared first, so getResponseCode and getError describe
		// only this one.
		_statusCode = 0;
		error = null;
		// The UTF-8 default is written back into the field, so later setParametersForm calls and
		// getEncoding see it.
		if (this.encoding == null || "".equals(this.encoding)) {
			this.encoding = "UTF-8";
		}
		httpclient.getParams().setContentCharset(this.encoding);
		if (this.cookiePolicy != null) {
			httpclient.getParams().setCookiePolicy(this.cookiePolicy.toString());
		}

		try {
			if (_retry > 0) {
				// The retry handler is put on the method; false means a request whose body was
				// already sent is not retried.
				method.getParams().setParameter(
						HttpMethodParams.RETRY_HANDLER,
						new DefaultHttpMethodRetryHandler(_retry, false));
			}
			// With _timeOut = 5 the connection timeout becomes 30000 ms; it is written to the
			// library-wide default parameters, not to this client or method.
			if (_timeOut > 0) {
				// Time limit, in units of 6s
				HttpConnectionParams.getDefaultParams().setIntParameter(
						HttpConnectionParams.CONNECTION_TIMEOUT,
						_timeOut * 6000);
			}
			// With _readTimeOut = 10 the socket read timeout becomes 60000 ms, stored in the same
			// library-wide defaults.
			if (_readTimeOut > 0) {
				// Time limit, in units of 6s
				HttpConnectionParams.getDefaultParams().setIntParameter(
						HttpConnectionParams.SO_TIMEOUT,
						_readTimeOut * 6000);
			}
			// The security hook runs after every other setting and just before execution, so it
			// can change both the client and the method.
			if (_security != null) {
				_security.makeSecurity(httpclient, method);
			}

			// Execute method
			_statusCode = httpclient.executeMethod(method);
			Header repCookie = method.getResponseHeader("Set-Cookie");
			if (repCookie != null)
				this.responseCookie = repCookie.getElements();
			// Get the response
			if (_statusCode == HttpStatus.SC_OK) {
			} else {
			}
			// The body is read for any status, not only 200, and decoded with the same encoding
			// that was set on the client.
			if (method.getResponseBodyAsStream() != null) {
				responseBodyAsString = IOUtils.toString(method
						.getResponseBodyAsStream(), this.encoding);
			}
		} catch (Exception e) {
			// A status still 0 means the exception came before executeMethod returned, so 1001 is
			// reported; a failure while reading the body keeps the real HTTP status.
			if (_statusCode == 0) {
				_statusCode = ERROR_CODE_UKNOW_HOST;
			}
			error = e.getClass() + " : " + e.getMessage();
		} finally {
			// The finally block runs on success and on failure, so the connection is always
			// released and idle ones closed after each call.
			if (method != null) {
				method.releaseConnection();
			}
			httpclient.getHttpConnectionManager().closeIdleConnections(0);
		}

		// Null when an exception came before the body was read or when the response had no body
		// stream.
		return responseBodyAsString;
	}

	public ResponseConnect getResponse() {
		ResponseConnect vo = new ResponseConnect();
		// call must run before the status and error are read, because it resets and then sets
		// them.
		vo.setResponse(call());
		vo.setStatus(getResponseCode());
		vo.setError(getError());
		return vo;
	}

	/**
	 * Add request headers.
	 */
	public void setParametersHeader(HashMap<String, String> headerParam) {

		for (String n : headerParam.keySet()) {
			// addRequestHeader adds rather than replaces, so a name already on the method is sent
			// twice.
			method.addRequestHeader(n, headerParam.get(n));
		}

	}

	/**
	 * @param readTimeOut
	 *            the _readTimeOut to set
	 */
	public void setReadTimeout(int readTimeOut) {
		this._readTimeOut = readTimeOut;
	}

	public int getResponseCode() {
		return _statusCode;
	}

	public void clear() {
		// Encoding, cookie policy, operation, error and response cookies are not reset; because
		// the method is dropped, create must run again before the next call.
		_readTimeOut = 0;
		_retry = 0;
		_security = null;
		_statusCode = 0;
		_timeOut = 0;
		method = null;
		url = null;
	}

	public HeaderElement[] getResponseCookie() {
		return responseCookie;
	}

	public String getError() {
		return error;
	}
}
