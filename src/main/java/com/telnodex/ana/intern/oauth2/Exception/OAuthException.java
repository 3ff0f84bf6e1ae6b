/*
 * Checked exception carrying a failure kind and a numeric code. Both token providers throw it with
 * AUHTENTICATION_FAILED, and AnaErrorCode.convert copies its code and message into a
 * SakErrorException.
 */
package com.telnodex.ana.intern.oauth2.Exception;

public class OAuthException extends Exception {

    public enum OAuthExceptionEnum {
        AUHTENTICATION_FAILED
    }

    private OAuthExceptionEnum type;
    private final int mErrorCode;


    public OAuthException(OAuthExceptionEnum type, String msg, int errorCode) {
        super(msg);
        this.type = type;
        mErrorCode = errorCode;
    }

    public OAuthException(OAuthExceptionEnum type, String msg, int errorCode, Exception ex) {
        super(msg, ex);
        this.type = type;
        mErrorCode = errorCode;
    }

    public OAuthExceptionEnum getType() {
        return type;
    }

    public int getCode() {
        return mErrorCode;
    }
}
