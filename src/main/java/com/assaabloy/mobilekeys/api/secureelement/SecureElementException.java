package com.assaabloy.mobilekeys.api.secureelement;

/** A command on the secure element failed. */
public class SecureElementException extends RuntimeException {
    private final int statusWord;

    public SecureElementException(String message) {
        this(message, 0);
    }

    public SecureElementException(String message, Throwable cause) {
        super(message, cause);
        this.statusWord = 0;
    }

    public SecureElementException(String message, int statusWord) {
        super(message);
        this.statusWord = statusWord;
    }

    public int getStatusWord() { return statusWord; }
}
