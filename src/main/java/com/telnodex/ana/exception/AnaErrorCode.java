/*
 * Maps each error case to a numeric code and a description, and builds SakErrorException instances
 * from them. The two generateAnaException factories wrap a caller message with a chosen constant.
 * The convert method turns any Throwable into a SakErrorException by checking its type. For an
 * HttpException, castHttpException parses the JSON error body as an ApiError. The enum holds no
 * mutable state, so every method is a pure static translation.
 */
package com.telnodex.ana.exception;

import com.telnodex.ana.intern.oauth2.Exception.OAuthException;
import com.telnodex.ana.model.impl.ApiError;
import com.telnodex.commons.exception.SakErrorException;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import java.io.IOException;
import java.net.SocketTimeoutException;

import okhttp3.ResponseBody;

import retrofit2.adapter.rxjava.HttpException;

public enum AnaErrorCode {

    USER_ALREADY_LOGGED(8000, "SDK Error : User already logged"),
    USER_NOT_CONNECTED(8001, "SDK Error : User not connected"),
    USER_NOT_ENABLED(8002, "SDK Error : User not connected"),
    USER_ALREADY_ENABLED(8003, "SDK Error : User already connected"),
    INTERNAL_ERROR(8004, "SDK Error : internal error"),
    HELPER_ALREADY_STARTED(8005,"SDK Error : Helper already started"),

    // Exceptions
    NO_CONNECTION(8006, "No connection"),
    /**
     * The convert method picks TIMEOUT for a SocketTimeoutException and NO_CONNECTION for an
     * OfflineException.
     */
    TIMEOUT( 8007, "Timeout. There was a problem with your request. Please try again later."),


    BAD_PARAMETER(10000, "SDK Error : Bad Paramater"),

    /**
     * UNKNOW is the fallback for any Throwable that convert does not recognise. Its description is
     * also used when an HTTP error body cannot be read.
     */
    UNKNOW(10001, "Ariane Api Error : Unknow"),

    SOMETHING_HAPPENED(10080, "Ariane Api Error : Something happened"),
    USER_LOGIN_FAILED(10084, "Ariane Api Error : Login failed"),
    USER_NOT_FOUND(10085, "Ariane Api Error : User not found"),
    EMAIL_NOT_CONFIRMED(10086, "Ariane Api Error : Email not confirm"),
    USER_DELETED_USE_REGISTER_METHOD(10087, "Ariane Api Error : User deleted, use registry"),
    USER_EXISTS_USE_LOGIN_METHOD(10088, "Ariane Api Error : User exists, use login"),
    USER_CHANGE_PASSWORD_(10089, "Ariane Api Error : User change password"),
    USER_UPDATED_FAILED(10090, "Ariane Api Error : User update failed"),
    USER_RESET_PASSWORD_FAILED_TRY_AGAIN(10091, "Ariane Api Error : User reset password failed, try again"),


    USER_DEVICE_NOT_FOUND(10092, "Ariane Api Error : Device not found"),
    USER_DEVICE_ENDPOINT_NOT_FOUND(10093, "Ariane Api Error : Endpoint not found"),
    USER_EMAIL_REGISTERED_ALREADY(10094, "Ariane Api Error : Email already registred"),
    USER_EMAIL_NOT_FOUND(10095, "Ariane Api Error : Email not found");



    /**
     * These fields are fixed per constant and are passed as the code and description arguments to
     * SakErrorException.
     */
    private final int mCode;
    private final String mDesc;

    AnaErrorCode(int code, String desc) {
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
     * The caller's message is kept and the constant supplies the rest. For example,
     * generateAnaException(BAD_PARAMETER, "x") passes code 10000 with the "Bad Paramater"
     * description.
     */
    public static SakErrorException generateAnaException(AnaErrorCode code, String message) {
        return  new SakErrorException(message, code.getCode(), code.getDesc());
    }

    public static SakErrorException generateAnaException(AnaErrorCode code, String message, Throwable e) {
        return  new SakErrorException(message, e, code.getCode(), code.getDesc());
    }

    /**
     * On success the code and message come from the server's ApiError JSON, and the HTTP status is
     * passed as the last argument. The message parameter is only used on the fallback path,
     * because the success path takes the HttpException's own message.
     */
    public static SakErrorException castHttpException(String message, HttpException error) {
        SakErrorException e;
        ResponseBody body = error.response().errorBody();

        Gson gson = new Gson();
        TypeAdapter<ApiError> adapter = gson.getAdapter(ApiError.class);
        try {
            // Reading the error body with string() consumes it. A read or parse IOException drops
            // to the catch branch.
            ApiError errorParser = adapter.fromJson(body.string());
            e =new SakErrorException(error.getMessage(),error,  errorParser.getCode() , errorParser.getMessage(), error.code());
        } catch (IOException ioException) {
            // In the fallback the HTTP status fills both the code and the last argument. For
            // example, a 500 with an unreadable body gives code 500 with UNKNOW's description.
            e =new SakErrorException(message,error,  error.code() ,UNKNOW.getDesc(), error.code());
        }
        return e;
    }

    /**
     * The checks run in order and the first match wins. A null or unrecognised Throwable fails
     * every instanceof test and ends in UNKNOW with code 10001.
     */
    public static SakErrorException convert(String message, Throwable e ) {
        if (e instanceof SocketTimeoutException){
            return new SakErrorException(message, e, AnaErrorCode.TIMEOUT.getCode(), AnaErrorCode.TIMEOUT.getDesc());
        }
        else if(e instanceof OfflineException) {
            return new SakErrorException(message, e, AnaErrorCode.NO_CONNECTION.getCode(), AnaErrorCode.NO_CONNECTION.getDesc());
        }
        else if (e instanceof HttpException) {
            return castHttpException(message, (HttpException) e);
        }
        else if (e instanceof OAuthException) {
            // An OAuthException keeps its own code. Its message is used as both the message and
            // the description, so the caller's message is dropped.
            return new SakErrorException(e.getMessage(), e, ((OAuthException) e).getCode(), e.getMessage());
        }

        return new SakErrorException(message, e, UNKNOW.getCode(), UNKNOW.getDesc());
    }
}
