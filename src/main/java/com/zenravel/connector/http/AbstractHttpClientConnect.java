/*
 * Holds the shared request state that IHttpConnect implementations send with. create records the
 * URL and the GET flag, and it keeps the security object only when it is an AuthenticateSecurity.
 * The retry, timeout and encoding setters only store their values. Within this class, clear is the
 * only code that assigns the response code, and it resets it to 0.
 */
package com.zenravel.connector.http;

import com.zenravel.connector.exception.HttpException;
import com.zenravel.connector.http.security.ISecurity;
import com.zenravel.connector.model.security.AuthenticateSecurity;

public abstract class AbstractHttpClientConnect implements IHttpConnect{
	
	protected String url;
	protected Boolean isGet;
	protected String encoding;
	protected AuthenticateSecurity _authenticateSecurity;
	protected int _retry;
	protected int _timeOut;
	protected int _readTimeOut;
	protected int _statusCode;

	public void create(String url,
            boolean isGet, ISecurity security) throws HttpException {
	this.url = url;
	this.isGet = isGet;
	// Any other ISecurity type is ignored, and _authenticateSecurity keeps whatever value it had
	// before.
	if (security != null && security instanceof AuthenticateSecurity)
		_authenticateSecurity = (AuthenticateSecurity) security;
	}

	public String getUrl() {
		return this.url;
	}

	public String getEncoding() {
	return encoding;
	}

	public void setEncoding(String encoding) {
	this.encoding = encoding;
	}

	public void setRetry(int i) {
	_retry = i;
	}

	public void setTimeout(int i) {
	_timeOut = i;
	}
	
	public void setReadTimeout(int i) {
		_readTimeOut = i;
	}
	public int getResponseCode() {
	return _statusCode;
	}

	public void clear() {
	// Encoding and isGet are left as they were, so they carry over into the next create.
	_readTimeOut = 0;
	_retry = 0;
	_authenticateSecurity = null;
	_statusCode = 0;
	_timeOut = 0;
	url = null;
	}

}
