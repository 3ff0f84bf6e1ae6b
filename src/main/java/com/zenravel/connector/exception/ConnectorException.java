package com.zenravel.connector.exception;

/**
 * A connector could not be configured or run.
 */
public class ConnectorException extends Exception {

    private static final long serialVersionUID = 1L;

    public ConnectorException(String message) {
        super(message);
    }
}
