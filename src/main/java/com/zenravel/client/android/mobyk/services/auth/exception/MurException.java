/*
 * Checked exception carrying a MurExceptionType, so callers can tell a rejected login from any
 * other failure.
 */
package com.zenravel.client.android.mobyk.services.auth.exception;

public class MurException extends Exception {



    public enum MurExceptionType{
        BAD_LOGIN,
        UNKNOW_ERROR;
    }




    /**
     * Kind of failure, set only by the constructors.
     */
    MurExceptionType mType;


    public MurException(String detailMessage, MurExceptionType type) {
        super(detailMessage);
        mType = type;
    }

    public MurException(String detailMessage, Throwable throwable, MurExceptionType type) {
        super(detailMessage, throwable);
        mType = type;
    }

}
