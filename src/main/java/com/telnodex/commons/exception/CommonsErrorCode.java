/*
 * Lists the library's error codes, each pairing a numeric code with a description. Also builds
 * SakErrorException instances that carry the settings-failure code and its description.
 */
package com.telnodex.commons.exception;

/**
 * Contains all the errors handled by this library
 */
public enum CommonsErrorCode {
    SETTING_EXCEPTION(1000, "FAILED_TO_LOAD_SETTINGS");

    private final int mCode;
    private final String mDesc;

    CommonsErrorCode(int code, String desc) {

        mCode = code;
        mDesc = desc;
    }

    public int getCode() {
        return mCode;
    }

    public String getDesc() {
        return mDesc;
    }

    /**
     * Both factories fill in code 1000 and its description and leave the extra code at zero. The
     * second factory also keeps the cause.
     */
    public static SakErrorException generateSettingsException(String message) {
        return new SakErrorException(message, SETTING_EXCEPTION.getCode(), SETTING_EXCEPTION.getDesc());
    }

    public static SakErrorException generateSettingsException(String message, Throwable e) {
        return new SakErrorException(message, e, SETTING_EXCEPTION.getCode(), SETTING_EXCEPTION.getDesc());
    }

}
