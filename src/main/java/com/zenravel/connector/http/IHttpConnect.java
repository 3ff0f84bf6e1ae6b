package com.zenravel.connector.http;

import com.zenravel.connector.enums.HTTPOperation;
import com.zenravel.connector.exception.DataException;
import com.zenravel.connector.http.security.ISecurity;

import java.util.HashMap;
import java.util.Map;

/**
 * One HTTP call: create it, set encoding and parameters, call, then read the status.
 */
public interface IHttpConnect {

    void create(String url, HTTPOperation operation, ISecurity security) throws DataException;

    void setEncoding(String encoding);

    void setParametersHeader(HashMap<String, String> headerParam);

    void setParametersForm(Map<String, Object> params);

    void setParametersQuery(Map<String, Object> params);

    String call();

    int getResponseCode();
}
