/*
 * Gson-bound implementation of the mobile device view. Each field is filled from the JSON key
 * named in its SerializedName, and each getter returns that field unchanged. Keys missing from the
 * JSON leave their fields null, and nothing in this class sets a field.
 */
package com.telnodex.ana.model.impl;

import com.telnodex.ana.model.IApiMobile;
import com.telnodex.ana.model.enums.MobileStatus;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class ApiMobileJson implements IApiMobile {

    /**
     * Expose only matters when Gson is built to skip unannotated fields; every field here carries
     * it, so all of them are read.
     */
    @SerializedName("mobileId")
    @Expose
    private String mMobileId;

    @SerializedName("deviceId")
    @Expose
    private String mDeviceId;

    @SerializedName("mobileName")
    @Expose
    private String mMobileName;

    /**
     * Parsed through MobileStatus, where the wire value ENDPOINT_TERMINATED becomes EXPIRED; a
     * string that matches no constant gives null.
     */
    @SerializedName("mobileStatus")
    @Expose
    private MobileStatus mMobileStatus;

    @SerializedName("deviceModel")
    @Expose
    private String mDeviceModel;

    @SerializedName("deviceManufacturer")
    @Expose
    private String mDeviceManufacturer;

    @SerializedName("osVersion")
    @Expose
    private String mOsVersion;

    @SerializedName("pushToken")
    @Expose
    private String mPushToken;

    /**
     * Dates are converted by the date handling of the Gson instance in use, so the wire format
     * must match how that Gson is configured.
     */
    @SerializedName("createdAt")
    @Expose
    private Date mCreatedAt;

    @SerializedName("modifiedAt")
    @Expose
    private Date mModifiedAt;

    @Override
    public String getMobileId() {
        return this.mMobileId;
    }

    @Override
    public String getDeviceId() {
        return this.mDeviceId;
    }

    @Override
    public String getMobileName() {
        return this.mMobileName;
    }

    @Override
    public MobileStatus getMobileStatus() {
        return this.mMobileStatus;
    }

    @Override
    public String getDeviceModel() {
        return this.mDeviceModel;
    }

    @Override
    public String getDeviceManufacturer() {
        return this.mDeviceManufacturer;
    }

    @Override
    public String getOsVersion() {
        return this.mOsVersion;
    }

    @Override
    public String getPushToken() {
        return this.mPushToken;
    }

    @Override
    public Date getCreatedAt() {
        return this.mCreatedAt;
    }

    @Override
    public Date getModifiedAt() {
        return this.mModifiedAt;
    }

}
