/*
 * Gson data object for one key request record. Each field is filled from the JSON key named in its
 * @SerializedName, and the IKey getters return those values unchanged. No setters exist, so values
 * come only from deserialization. A JSON key that is missing leaves strings and the date null and
 * the booleans false.
 */
package com.telnodex.ana.model.impl;

import com.telnodex.ana.model.IKey;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class KeyResponse implements IKey {

    @SerializedName("reservationNumber")
    @Expose
    private String mReservationNumber;
    @SerializedName("requestId")
    @Expose
    private String mRequestId;
    @SerializedName("type")
    @Expose
    private String mType;
    @SerializedName("hotelId")
    @Expose
    private String mHotelId;
    @SerializedName("overrideAll")
    @Expose
    private boolean mOverrideAll;
    @SerializedName("deliveredAt")
    @Expose
    private Date mDeliveredAt;
    @SerializedName("isDelivered")
    @Expose
    private boolean mIsDelivered;

    @Override
    public String getRequestId() {
        return mRequestId;
    }

    @Override
    public String getType() {
        return mType;
    }

    @Override
    public String getHotelId() {
        return mHotelId;
    }

    @Override
    public String getReservationNumber() {
        return mReservationNumber;
    }

    @Override
    public boolean isOverrideAll() {
        return mOverrideAll;
    }

    @Override
    public Date getDeliveredAt() {
        return mDeliveredAt;
    }

    /**
     * Reports the isDelivered flag, which is false when the JSON leaves it out.
     */
    @Override
    public boolean isIsDelivered() {
        return mIsDelivered;
    }
}
