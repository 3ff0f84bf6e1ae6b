/*
 * Describes one resort as read from JSON by Gson: its identity, images, address, coordinates,
 * phone and mobile key settings. A package-level constructor deep-copies another IResort, wrapping
 * its address and key settings in new local objects, and Reservation uses it when it copies or
 * sets a resort. Website, email and the check-in and check-out dates are part of the interface,
 * but this class always returns null for them.
 */
package com.telnodex.profile.model.impl;

import com.telnodex.ana.model.IMobileKeySettings;
import com.telnodex.ana.model.IResort;
import com.telnodex.commons.model.IAddress;
import com.telnodex.commons.model.impl.Address;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Resort implements IResort {

    @SerializedName("RESORT_ID")
    @Expose
    private String mResortId;
    @SerializedName("LOGO")
    @Expose
    private String mLogo;
    @SerializedName("IMAGE")
    @Expose
    private String mImage;
    @SerializedName("NAME")
    @Expose
    private String mResortName;
    @SerializedName("ADDRESS")
    @Expose
    private Address mAddress;
    /**
     * Primitive floats, so a missing LATITUDE or LONGITUDE key leaves the value at 0 rather than
     * null.
     */
    @SerializedName("LATITUDE")
    @Expose
    private float mLatitude;
    @SerializedName("LONGITUDE")
    @Expose
    private float mLongitude;
    @SerializedName("PHONE")
    @Expose
    private String mPhone;
    @SerializedName("KEYSETTINGS")
    @Expose
    private MobileKeySettings mSettingsMobileKey;

    /**
     * No-argument constructor for Gson and for building a resort through the setters.
     */
    public Resort() {
    }

    /**
     * Copies the scalar fields and wraps the source's address and key settings in new Address and
     * MobileKeySettings objects, so later changes to those parts of the source do not show up
     * here.
     */
    Resort( IResort resort ) {
        mResortId = resort.getResortId();
        mLogo = resort.getLogo();
        mImage = resort.getImage();
        mResortName = resort.getResortName();
        mPhone = resort.getPhone();
        mLongitude = resort.getLongitude();
        mLatitude = resort.getLatitude();
        mAddress = new Address( resort.getAddress() );
        mSettingsMobileKey = new MobileKeySettings( resort.getMobileKeySettings() );
    }

    @Override
    public java.lang.String getResortId() {
        return mResortId;
    }

    @Override
    public java.lang.String getLogo() {
        return mLogo;
    }

    @Override
    public java.lang.String getImage() {
        return mImage;
    }

    @Override
    public java.lang.String getResortName() {
        return mResortName;
    }

    /**
     * This class has no website field, so the getter always returns null; the email, check-in and
     * check-out getters below do the same.
     */
    @Override
    public java.lang.String getWebsite() {
        return null;
    }

    @Override
    public IAddress getAddress() {
        return mAddress;
    }

    @Override
    public float getLatitude() {
        return mLatitude;
    }

    @Override
    public float getLongitude() {
        return mLongitude;
    }

    @Override
    public java.lang.String getPhone() {
        return mPhone;
    }

    @Override
    public java.lang.String getEmail() {
        return null;
    }

    @Override
    public java.lang.String getDateCheckin() {
        return null;
    }

    @Override
    public java.lang.String getDateCheckout() {
        return null;
    }

    @Override
    public IMobileKeySettings getMobileKeySettings() {
        return mSettingsMobileKey;
    }

    public void setResortId(String resortId) {
        this.mResortId = resortId;
    }

    public void setLogo(String logo) {
        this.mLogo = logo;
    }

    public void setImage(String image) {
        this.mImage = image;
    }

    public void setResortName(String resortName) {
        this.mResortName = resortName;
    }

    public void setPhone(String phone) {
        this.mPhone = phone;
    }

    public void setLongitude(float longitude) {
        this.mLongitude = longitude;
    }

    public void setLatitude(float latitude) {
        this.mLatitude = latitude;
    }

    /**
     * Stores a new Address built from the given one, keeping the field typed as the concrete
     * Address that Gson reads and writes.
     */
    public void setAddress(IAddress address) {
        this.mAddress = new Address( address );
    }

}
