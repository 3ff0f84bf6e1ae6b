/*
 * Describes one registered mobile device, read from JSON by Gson under camel-case keys such as
 * mobileId and deviceModel. It can be filled field by field through setters or copied wholesale
 * from another IApiMobile. It also tells whether it is the device in current use by comparing its
 * id with the current mobile held by the StandardProfile singleton, so that answer depends on
 * shared global state and can change without this object changing.
 */
package com.telnodex.profile.model.impl;

import com.telnodex.ana.model.IApiMobile;
import com.telnodex.ana.model.enums.MobileStatus;
import com.telnodex.profile.service.StandardProfile;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Mobile implements IMobile {

    @SerializedName("mobileId")
    @Expose
    private java.lang.String mMobileId;
    /**
     * The push token is never set by updateWithMobile, so it changes only through its own setter
     * or when Gson reads the pushToken key.
     */
    @SerializedName("pushToken")
    @Expose
    private String mPushToken;
    @SerializedName("deviceId")
    @Expose
    private java.lang.String mDeviceId;
    @SerializedName("mobileName")
    @Expose
    private java.lang.String mMobileName;
    @SerializedName("mobileStatus")
    @Expose
    private MobileStatus mMobileStatus;
    @SerializedName("deviceModel")
    @Expose
    private java.lang.String mDeviceModel;
    @SerializedName("deviceManufacturer")
    @Expose
    private java.lang.String mDeviceManufacturer;
    @SerializedName("osVersion")
    @Expose
    private java.lang.String mOsVersion;
    /**
     * The JSON keys are createAt and modifyAt, not createdAt and modifiedAt, so the field names
     * and the serialized names differ.
     */
    @SerializedName("createAt")
    @Expose
    private Date mCreatedAt;
    @SerializedName("modifyAt")
    @Expose
    private Date mModifiedAt;

    /**
     * Copies the identity, naming, status, device details and both dates from the given mobile.
     * The push token is not part of the copy and keeps whatever value this object already had.
     */
    public void updateWithMobile( IApiMobile mobile ){
        mMobileId = mobile.getMobileId();
        mDeviceId = mobile.getDeviceId();
        mMobileName = mobile.getMobileName();
        mMobileStatus = mobile.getMobileStatus();
        mDeviceModel = mobile.getDeviceModel();
        mDeviceManufacturer = mobile.getDeviceManufacturer();
        mOsVersion = mobile.getOsVersion();
        mModifiedAt = mobile.getModifiedAt();
        mCreatedAt = mobile.getCreatedAt();
    }


    @Override
    public String getMobileId() {
        return mMobileId;
    }

    @Override
    public java.lang.String getDeviceId() {
        return mDeviceId;
    }

    @Override
    public java.lang.String getMobileName() {
        return mMobileName;
    }

    @Override
    public MobileStatus getMobileStatus() {
        return mMobileStatus;
    }

    @Override
    public java.lang.String getDeviceModel() {
        return mDeviceModel;
    }

    @Override
    public java.lang.String getDeviceManufacturer() {
        return mDeviceManufacturer;
    }

    @Override
    public java.lang.String getOsVersion() {
        return mOsVersion;
    }

    public void setMobileId(String mobileId) {
        this.mMobileId = mobileId;
    }

    public void setDeviceId(String deviceId) {
        this.mDeviceId = deviceId;
    }

    public void setMobileName(String mobileName) {
        this.mMobileName = mobileName;
    }

    public void setPushToken( String pushToken ) {
        mPushToken = pushToken;
    }

    public void setMobileStatus(MobileStatus mobileStatus) {
        this.mMobileStatus = mobileStatus;
    }

    public void setDeviceModel(java.lang.String deviceModel) {
        this.mDeviceModel = deviceModel;
    }

    public void setDeviceManufacturer(java.lang.String deviceManufacturer) {
        this.mDeviceManufacturer = deviceManufacturer;
    }

    public void setOsVersion(java.lang.String osVersion) {
        this.mOsVersion = osVersion;
    }

    @Override
    public String getPushToken() {
        return mPushToken;
    }

    @Override
    public Date getCreatedAt() {
        return mCreatedAt;
    }

    @Override
    public Date getModifiedAt() {
        return mModifiedAt;
    }

    /**
     * Returns true only when there is a current mobile, this mobile has an id, and the two ids are
     * equal. For example, with a current mobile of id "m1", a Mobile with id "m1" gives true, one
     * with id "m2" gives false, and any Mobile gives false when no current mobile is set. The
     * lookup runs on every call, so the result follows whatever the singleton holds at that
     * moment.
     */
    @Override
    public boolean isCurrentMobile() {
        IApiMobile otherMobile = StandardProfile.getInstance().getCurrentMobile();
        return otherMobile != null && getMobileId() != null && getMobileId().equals( otherMobile.getMobileId() );
    }
}
