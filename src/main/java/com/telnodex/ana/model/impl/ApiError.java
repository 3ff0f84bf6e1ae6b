/*
 * Error body returned by the API, holding a message and a numeric code.
 */
package com.telnodex.ana.model.impl;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ApiError {

    @SerializedName("message")
    @Expose
    private String mMessage;

    /**
     * Primitive int, so a body without errorCode leaves the code at 0.
     */
    @SerializedName("errorCode")
    @Expose
    private int mCode;

    public String getMessage() {
        return mMessage;
    }

    public int getCode() {
        return mCode;
    }
}
