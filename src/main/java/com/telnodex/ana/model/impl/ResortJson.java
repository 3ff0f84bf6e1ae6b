/*
 * Hotel record nested in a reservation, read by Gson and exposed through IResort. The JSON
 * supplies the id, name, email, phone, website, address, check-in and check-out times and mobile
 * key settings. Logo and image always return null and latitude and longitude always return 0,
 * since no field backs them. Check-in and check-out stay plain strings and are never parsed into
 * dates.
 */
package com.telnodex.ana.model.impl;

import com.telnodex.ana.model.IMobileKeySettings;
import com.telnodex.ana.model.IResort;
import com.telnodex.commons.model.IAddress;
import com.telnodex.commons.model.impl.Address;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResortJson implements IResort {

    @SerializedName("id")
    @Expose
    private String mResortId;

    @SerializedName("name")
    @Expose
    private String mName;

    @SerializedName("email")
    @Expose
    private String mEmail;

    @SerializedName("phoneNumber")
    @Expose
    private String mPhone;

    /**
     * Gson builds the concrete Address type, which is returned through the IAddress view.
     */
    @SerializedName("address")
    @Expose
    private Address mAddress;

    @SerializedName("checkinStartTime")
    @Expose
    private String mCheckinStartTime;

    @SerializedName("checkoutEndTime")
    @Expose
    private String mCheckoutEndTime;

    /**
     * Returned as IMobileKeySettings; values are looked up per provider and parameter inside
     * MobileKeySettingsJson.
     */
    @SerializedName("mobileKeySettings")
    @Expose
    private MobileKeySettingsJson mMobileKeySettingsJson;

    @SerializedName("website")
    @Expose
    private String mWebsite;


    @Override
    public String getResortId() {
        return mResortId;
    }

    @Override
    public String getLogo() {
        return null;
    }

    @Override
    public String getImage() {
        return null;
    }

    @Override
    public String getResortName() {
        return mName;
    }

    @Override
    public String getWebsite() {
        return mWebsite;
    }

    @Override
    public IAddress getAddress() {
        return mAddress;
    }

    @Override
    public float getLatitude() {
        return 0;
    }

    @Override
    public float getLongitude() {
        return 0;
    }

    @Override
    public String getPhone() {
        return mPhone;
    }

    @Override
    public String getEmail() {
        return mEmail;
    }

    /**
     * Returns the checkinStartTime text exactly as received, not a parsed time.
     */
    @Override
    public String getDateCheckin() {
        return mCheckinStartTime;
    }

    /**
     * Returns the checkoutEndTime text exactly as received.
     */
    @Override
    public String getDateCheckout() {
        return mCheckoutEndTime;
    }


    @Override
    public IMobileKeySettings getMobileKeySettings() {
        return mMobileKeySettingsJson;
    }

}
