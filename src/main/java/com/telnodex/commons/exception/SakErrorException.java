/*
 * Checked exception that carries an error code, a description and an optional extra code, along
 * with the usual message and optional cause. The four constructors cover each combination of
 * having a cause and having an extra code.
 */
package com.telnodex.commons.exception;

/**
 * Class for the generic exception using in the library
 */

public class SakErrorException extends Exception {
    /**
     * Left at its default of zero by the constructors that take no extra code, so a zero here can
     * also mean none was passed.
     */
    private int mErrorExtraCode;
    private int mErrorCode;
    private String mErrorDesc;

    public SakErrorException(String message,
                             Throwable cause,
                             int mErrorCode,
                             String mErrorDesc,
                             int mErrorExtraCode) {
        super(message, cause);
        this.mErrorCode = mErrorCode;
        this.mErrorExtraCode = mErrorExtraCode;
        this.mErrorDesc = mErrorDesc;
    }

    public SakErrorException(String message, Throwable cause, int mErrorCode, String mErrorDesc) {
        super(message, cause);
        this.mErrorCode = mErrorCode;
        this.mErrorDesc = mErrorDesc;
    }

    /**
     * The two constructors without a cause leave it unset, so getCause returns null for these
     * exceptions.
     */
    public SakErrorException(String message, int mErrorCode, String mErrorDesc, int mErrorExtraCode) {
        super(message);
        this.mErrorCode = mErrorCode;
        this.mErrorExtraCode = mErrorExtraCode;
        this.mErrorDesc = mErrorDesc;
    }

    public SakErrorException(String message, int mErrorCode, String mErrorDesc) {
        super(message);
        this.mErrorCode = mErrorCode;
        this.mErrorDesc = mErrorDesc;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public int getErrorExtraCode() {
        return mErrorExtraCode;
    }

    public String getErrorDesc() {
        return mErrorDesc;
    }
}
