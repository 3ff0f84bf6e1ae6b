/*
 * Mutable request body describing this device: push token, name, device id, model, manufacturer
 * and OS version. Its JSON keys are the same names that ApiMobileJson reads. Any field left unset
 * is null.
 */
package com.telnodex.ana.model.impl;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GuestRequest {

    @SerializedName("pushToken")
    @Expose
    private String mPushToken;

    @SerializedName("mobileName")
    @Expose
    private String mMobileName;

    @SerializedName("deviceId")
    @Expose
    private String mDeviceId;

    @SerializedName("deviceModel")
    @Expose
    private String mDeviceModel;

    @SerializedName("deviceManufacturer")
    @Expose
    private String mDeviceManufacturer;

    @SerializedName("osVersion")
    @Expose
    private String mOsVersion;

    /**
     * No-argument constructor; each field is filled by its own setter, in any order.
     */
    public GuestRequest() {
    }

    public String getPushToken() {
        return this.mPushToken;
    }

    public void setPushToken(String pushToken) {
        this.mPushToken = pushToken;
    }

    public String getMobileName() {
        return this.mMobileName;
    }

    /**
     * The parameter is called name, but it fills the mobileName key.
     */
    public void setMobileName(String name) {
        this.mMobileName = name;
    }

    public String getDeviceId() {
        return this.mDeviceId;
    }

    public void setDeviceId(String deviceId) {
        this.mDeviceId = deviceId;
    }

    public String getDeviceModel() {
        return this.mDeviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.mDeviceModel = deviceModel;
    }

    public String getDeviceManufacturer() {
        return this.mDeviceManufacturer;
    }

    public void setDeviceManufacturer(String deviceManufacturer) {
        this.mDeviceManufacturer = deviceManufacturer;
    }

    public String getOsVersion() {
        return this.mOsVersion;
    }

    public void setOsVersion(String osVersion) {
        this.mOsVersion = osVersion;
    }
}
