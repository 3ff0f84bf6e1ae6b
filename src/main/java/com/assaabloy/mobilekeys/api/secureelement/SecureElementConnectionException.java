package com.assaabloy.mobilekeys.api.secureelement;

/** The secure element connection could not be opened or used. */
public class SecureElementConnectionException extends RuntimeException {
    public SecureElementConnectionException(String message, Throwable cause) { super(message, cause); }
}
