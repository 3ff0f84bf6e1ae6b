/*
 * One mobile key entry from a reservation's mobileKeys array, as Gson reads it. Type and status
 * map onto KeyTypeEnum and KeyStatusEnum, and the rest map onto strings and a Date. Status is the
 * only field with a setter, so code can change it locally while every other value stays as
 * received.
 */
package com.telnodex.ana.model.impl;

import com.telnodex.ana.model.IMobileKeyData;
import com.telnodex.ana.model.enums.KeyStatusEnum;
import com.telnodex.ana.model.enums.KeyTypeEnum;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class MobileKeyDataJson implements IMobileKeyData {

    @SerializedName("type")
    @Expose
    private KeyTypeEnum mMobileKeyType;

    @SerializedName("providerEndpointId")
    @Expose
    private String mProviderEndpointId;

    @SerializedName("status")
    @Expose
    private KeyStatusEnum mMobileKeyStatus;

    @SerializedName("deviceName")
    @Expose
    private String mDeviceName;

    @SerializedName("requestId")
    @Expose
    private String mRequestId;

    @SerializedName("requestedAt")
    @Expose
    private Date mRequestedAt;

    @Override
    public KeyStatusEnum getMobileKeyStatus() {
        return mMobileKeyStatus;
    }

    @Override
    public void setMobileKeyStatus(KeyStatusEnum status) {
        mMobileKeyStatus = status;
    }

    @Override
    public KeyTypeEnum getMobileKeyType() {
        return mMobileKeyType;
    }


    @Override
    public String getProviderEndpointId() {
        return mProviderEndpointId;
    }

    @Override
    public String getDeviceName() {
        return mDeviceName;
    }

    @Override
    public String getRequestId() {
        return mRequestId;
    }

    @Override
    public Date getRequestedAt() {
        return mRequestedAt;
    }


}
