/*
 * Gson target for an endpoint success body. It holds room and reservation numbers, request and
 * credential ids, the credential status and validity dates, a callback id, a custom number and the
 * device status.
 */
package com.telnodex.ana.model.impl;

import com.telnodex.ana.model.enums.EndpointStateEnum;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class EndpointSuccessResponse {

    @SerializedName("roomNumber")
    @Expose
    private String mRoomNumber;

    @SerializedName("reservationNumber")
    @Expose
    private String mReservationNumber;

    @SerializedName("requestId")
    @Expose
    private String mRequestId;

    /**
     * The credential status is kept as a raw string, while deviceStatus goes through
     * EndpointStateEnum and is null for unknown values.
     */
    @SerializedName("credentialStatus")
    @Expose
    private String mCredentialStatus;

    @SerializedName("type")
    @Expose
    private String mType;

    @SerializedName("credentialStartDate")
    @Expose
    private Date mCredentialStartDate;

    @SerializedName("credentialEndDate")
    @Expose
    private Date mCredentialEndDate;

    @SerializedName("credentialId")
    @Expose
    private String mCredentialId;

    @SerializedName("callbackId")
    @Expose
    private String mCallbackId;

    @SerializedName("customNumber")
    @Expose
    private String mCustomNumber;

    @SerializedName("deviceStatus")
    @Expose
    private EndpointStateEnum mDeviceStatus;


}
