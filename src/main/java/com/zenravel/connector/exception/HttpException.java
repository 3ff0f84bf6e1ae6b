package com.zenravel.connector.exception;

/**
 * A call answered with an HTTP status other than the one expected; code is that status.
 */
public class HttpException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int code;

    public HttpException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
