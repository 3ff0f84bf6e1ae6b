/*
 * Outgoing body for a key status query. The caller fills it through the setters, and Gson writes
 * it under the JSON names in @SerializedName. Every field starts null, and with default Gson
 * settings a null field is dropped from the output.
 */
package com.telnodex.ana.model.impl;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class KeyStatusRequest {
    /**
     * This is the only field without the m prefix; its JSON name is still requestId.
     */
    @SerializedName("requestId")
    @Expose
    private String requestId;
    @SerializedName("reservationId")
    @Expose
    private String mReservationId;
    @SerializedName("endpointId")
    @Expose
    private String mEndpointId;
    @SerializedName("hotelId")
    @Expose
    private String mHotelId;

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }



    public String getReservationId() {
        return mReservationId;
    }
    public String getEndpointId() {
        return mEndpointId;
    }

    public void setReservationId(String reservationId) {
        mReservationId = reservationId;
    }

    public String getHotelId() {
        return mHotelId;
    }

    public void setHotelId(String hotelId) {
        mHotelId = hotelId;
    }

    @Override
    public String toString() {
        // The debug text covers requestId, endpointId and mReservationId; mHotelId is not printed.
        return "KeyStatusRequest{" +
                "requestId='" + requestId + '\'' +
                "endpointId='" + mEndpointId + '\'' +
                ", mReservationId='" + mReservationId + '\'' +
                '}';
    }

    /**
     * This is the only way to set mEndpointId, which has no other writer.
     */
    public void setEndpointId(String endpointId) {
        mEndpointId = endpointId;
    }
}
