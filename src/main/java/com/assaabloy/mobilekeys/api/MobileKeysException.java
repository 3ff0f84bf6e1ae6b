package com.assaabloy.mobilekeys.api;

/** Failure of a mobile-keys SDK call (listing keys, endpoint info, transactions). */
public class MobileKeysException extends Exception {
    public MobileKeysException(String message) { super(message); }
    public MobileKeysException(String message, Throwable cause) { super(message, cause); }
}
