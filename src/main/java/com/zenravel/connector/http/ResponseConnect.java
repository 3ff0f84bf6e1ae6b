package com.zenravel.connector.http;

/**
 * Result of a call: body, HTTP status and transport error (null when none).
 */
public class ResponseConnect {

    private String response;
    private Integer status;
    private String error;

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
