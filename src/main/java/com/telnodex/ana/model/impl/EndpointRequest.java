/*
 * Mutable request body that pairs a hotel id with a mobile id, written by Gson under the keys
 * hotelId and mobileId. Fields that are not set stay null.
 */
package com.telnodex.ana.model.impl;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EndpointRequest {
    @SerializedName("hotelId")
    @Expose
    private String mHotelId;

    @SerializedName("mobileId")
    @Expose
    private String mMobileId;

    public EndpointRequest() {
    }

    public String getHotelId() {
        return this.mHotelId;
    }

    public String getMobileId() {
        return this.mMobileId;
    }

    public void setHotelId(String hotelId) {
        this.mHotelId = hotelId;
    }

    public void setMobileId(String mobileId) {
        this.mMobileId = mobileId;
    }
}
