/*
 * Gson-mapped address value whose fields mirror IAddress. Its constructor copies every getter of
 * another IAddress, so any implementation can be turned into this serializable form.
 */
package com.telnodex.commons.model.impl;

import com.telnodex.commons.model.IAddress;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Address implements IAddress{

    @Expose
    @SerializedName("addressLines")
    private List<String> mAddressLines;

    @Expose
    @SerializedName("companyName")
    private String mCompanyName;

    @Expose
    @SerializedName("postalCode")
    private String mPostalCode;

    @Expose
    @SerializedName("city")
    private String mCity;

    @Expose
    @SerializedName("countryArea")
    private String mCountryArea;

    @Expose
    @SerializedName("countryName")
    private String mCountryName;

    @Expose
    @SerializedName("countryCode")
    private String mCountryCode;

    @Expose
    @SerializedName("addressType")
    private String mAddressType;

    /**
     * Copies each field from the source. The address-lines list is stored as the very reference
     * returned, not copied, so this object and anyone else holding that list see the same
     * contents. A null source throws NullPointerException.
     */
    public Address(IAddress address) {
        mAddressLines = address.getAddressLines();
        mCompanyName = address.getCompanyName();
        mPostalCode = address.getPostalCode();
        mCity = address.getCity();
        mCountryArea = address.getCountryArea();
        mCountryName = address.getCountryName();
        mCountryCode = address.getCountryCode();
        mAddressType = address.getAddressType();
    }

    @Override
    public String getCountryCode() {
        return mCountryCode;
    }

    @Override
    public String getCountryName() {
        return mCountryName;
    }

    @Override
    public String getCountryArea() {
        return mCountryArea;
    }

    @Override
    public String getCity() {
        return mCity;
    }

    @Override
    public String getPostalCode() {
        return mPostalCode;
    }

    @Override
    public String getAddressType() {
        return mAddressType;
    }

    @Override
    public List<String> getAddressLines() {
        return mAddressLines;
    }

    @Override
    public String getCompanyName() {
        return mCompanyName;
    }
}
