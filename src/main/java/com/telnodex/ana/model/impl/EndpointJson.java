/*
 * Gson-bound endpoint record that implements the endpoint view and adds two accessors outside that
 * interface.
 */
package com.telnodex.ana.model.impl;

import com.telnodex.ana.model.IApiMobile;
import com.telnodex.ana.model.IEndPoint;
import com.telnodex.ana.model.enums.EndpointStateEnum;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EndpointJson implements IEndPoint {

    @SerializedName("keyProvider")
    @Expose
    private String mKeyProvider;

    @SerializedName("tenantAccount")
    @Expose
    private String mTenantAccount;

    @SerializedName("customNumber")
    @Expose
    private String mCustomNumber;

    /**
     * The token string is read from JSON as it is, and nothing here checks or decodes it.
     */
    @SerializedName("token")
    @Expose
    private String mToken;

    /**
     * endpointId and invitationCode can only be reached through this concrete class, not through
     * IEndPoint.
     */
    @SerializedName("endpointId")
    @Expose
    private String mEndpointId;

    @SerializedName("invitationCode")
    @Expose
    private String mInvitationCode;

    /**
     * The JSON key is deviceStatus, and getEndpointState returns this field; an unknown status
     * string leaves it null.
     */
    @SerializedName("deviceStatus")
    @Expose
    private EndpointStateEnum mState;

    /**
     * Declared as the concrete ApiMobileJson so Gson knows which class to build; getMobile returns
     * it as IApiMobile.
     */
    @SerializedName("mobile")
    @Expose
    private ApiMobileJson mMobile;

    @Override
    public String getKeyProvider() {
        return this.mKeyProvider;
    }

    @Override
    public String getTenantAccount() {
        return this.mTenantAccount;
    }

    @Override
    public String getCustomNumber() {
        return this.mCustomNumber;
    }

    @Override
    public String getToken() {
        return this.mToken;
    }

    @Override
    public EndpointStateEnum getEndpointState() {
        return this.mState;
    }

    @Override
    public IApiMobile getMobile() {
        return this.mMobile;
    }

    public String getEndpointId() {
        return mEndpointId;
    }

    public String getInvitationCode() {
        return mInvitationCode;
    }
}
