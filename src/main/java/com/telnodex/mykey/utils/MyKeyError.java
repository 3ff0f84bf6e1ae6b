/*
 * Enumerates error kinds, each bound at construction to a fixed int code that getCode returns,
 * such as 301 for USER_PASSWORD_MIN_LENGTH.
 */
package com.telnodex.mykey.utils;

public enum MyKeyError {
    EMAIL_EMPTY(100),

    SDK_FAILED(200),

    USER_ACCOUNT_INACTIVE(300),
    USER_PASSWORD_MIN_LENGTH(301),
    USER_PASSWORD_DIFFERENT(302),

    ERROR_DATA_EMPTY(400),

    ERROR_UNKNOWN(500);

    private final int code;

    MyKeyError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
