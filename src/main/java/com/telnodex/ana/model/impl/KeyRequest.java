/*
 * Mutable request body that names the hotel, mobile and reservation for a key and carries an
 * override flag.
 */
package com.telnodex.ana.model.impl;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class KeyRequest {

    @SerializedName("hotelId")
    @Expose
    private String mHotelId;

    @SerializedName("mobileId")
    @Expose
    private String mMobileId;

    @SerializedName("reservationId")
    @Expose
    private String mReservationId;

    /**
     * Starts as true, so a request built without calling setOverrideAll sends overrideAll as true.
     * Gson also keeps this default when JSON lacks the key, because the class has an implicit
     * no-argument constructor.
     */
    @SerializedName("overrideAll")
    @Expose
    private boolean mOverrideAll = true;

    public String getHotelId() {
        return mHotelId;
    }

    public void setHotelId(String mHotelId) {
        this.mHotelId = mHotelId;
    }

    public String getMobileId() {
        return mMobileId;
    }

    public void setMobileId(String mMobileId) {
        this.mMobileId = mMobileId;
    }

    public String getReservationId() {
        return mReservationId;
    }

    public void setReservationId(String mReservationId) {
        this.mReservationId = mReservationId;
    }

    public boolean isOverrideAll() {
        return mOverrideAll;
    }

    public void setOverrideAll(boolean overrideAll) {
        this.mOverrideAll = overrideAll;
    }
}
