/*
 * Builds the tenant account name and a one-element list of service codes from the "aah" group of
 * the mobile key settings; both are serialized to JSON. Equality and hashing use only the tenant
 * account, so two instances with different service codes compare equal.
 */
package com.telnodex.assaabloymodule.model;

import com.telnodex.ana.model.IMobileKeySettings;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class TenantAccount {

    @Expose
    @SerializedName("tenantAccount")
    private final String mTenantAccount;

    @Expose
    @SerializedName("servicesCode")
    private List<Integer> mServiceCodes;

    public TenantAccount(IMobileKeySettings mobileKeySettings) throws JSONException {
        mTenantAccount = mobileKeySettings.getStringValue("aah",
                "tenantAccount");
        // The cast narrows the long "uuid" setting to int, which keeps only its low 32 bits.
        int lockServicesCode = (int) mobileKeySettings.getLongValue("aah",
                "uuid");

        mServiceCodes = new ArrayList<>();
        mServiceCodes.add(lockServicesCode);
    }

    public String getTenantAccount() {
        return mTenantAccount;
    }

    public List<Integer> getServiceCodes() {
        // Returns the internal list itself, so changes a caller makes to it show up in this
        // object.
        return mServiceCodes;
    }

    @Override
    public boolean equals(Object o) {
        boolean res;

        if (this == o) {
            res = true;
        } else if (o == null || getClass() != o.getClass()) {
            res = false;
        } else {
            TenantAccount that = (TenantAccount) o;

            // Assumes a non-null tenant account. A null one throws NullPointerException here and
            // in hashCode.
            res = mTenantAccount.equals(that.mTenantAccount);
        }

        return res;
    }

    @Override
    public int hashCode() {
        return mTenantAccount.hashCode();
    }
}
