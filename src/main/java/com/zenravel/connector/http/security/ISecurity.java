package com.zenravel.connector.http.security;

import com.zenravel.connector.exception.ServiceException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethodBase;

/**
 * Authentication of a call: its type name and what it adds to the client and method.
 */
public interface ISecurity {

    String getType();

    void makeSecurity(HttpClient client, HttpMethodBase method) throws ServiceException;
}
