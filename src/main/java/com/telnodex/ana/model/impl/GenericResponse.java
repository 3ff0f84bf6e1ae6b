/*
 * Minimal response body that holds only a status code.
 */
package com.telnodex.ana.model.impl;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GenericResponse {

    /**
     * Int field, so a body without statusCode reads as 0.
     */
    @SerializedName("statusCode")
    @Expose
    private int mStatusCode;

    public GenericResponse() {
    }

    public int getStatusCode() {
        return this.mStatusCode;
    }
}
