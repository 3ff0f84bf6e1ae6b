package com.zenravel.core.network.model;

/**
 * This is the error carried to MobyObserver. This ErrorType, not the one in MobyServiceManager, is
 * what the transformers use.
 */
public class MobyNetworkException extends Exception{

    public enum ErrorType {

        UNSUCCESSFUL_REQUEST,   //Request was unsuccessful (e.g. server returned success=false)
        INTERNAL_ERROR,         //Request threw an exception (e.g. mobile is offline and no network access could be established)
        PARSE_ERROR             //Could not parse the received response, might be an xml response if json is requested

    }


    private ErrorType errorType;
    /**
     * Stays 0 unless the status-code constructor was used.
     */
    private int statusCode;

    public MobyNetworkException(ErrorType errorType_) {
        super();
        errorType = errorType_;
    }

    public MobyNetworkException(ErrorType errorType_, int statusCode_) {
        super();
        this.statusCode = statusCode_;
        errorType = errorType_;
    }

    public MobyNetworkException(ErrorType errorType_,Throwable e) {
        // Only this constructor keeps the underlying cause.
        super(e);
        errorType = errorType_;
    }


    public ErrorType getErrorType() {
        return errorType;
    }

    public int getStatusCode(){
        return statusCode;
    }
}
