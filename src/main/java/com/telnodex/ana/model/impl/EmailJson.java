/*
 * Gson-bound implementation of the email view; each getter returns its field unchanged.
 */
package com.telnodex.ana.model.impl;

import com.telnodex.ana.model.IEmail;
import com.telnodex.ana.model.enums.EmailState;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class EmailJson implements IEmail {

    @SerializedName("email")
    @Expose
    private String mEmail;

    /**
     * A status string that matches none of Pending, Confirmed or Blocked leaves this field null.
     */
    @SerializedName("status")
    @Expose
    private EmailState mStatus;

    /**
     * Primitive boolean read from the key isPrimary, so an email whose JSON lacks that key reports
     * false.
     */
    @SerializedName("isPrimary")
    @Expose
    private boolean mPrimary;

    @SerializedName("createdAt")
    @Expose
    private Date mCreatedAt;

    @SerializedName("modifiedAt")
    @Expose
    private Date mModifiedAt;

    @Override
    public String getEmail() {
        return this.mEmail;
    }

    @Override
    public EmailState getStatus() {
        return this.mStatus;
    }

    @Override
    public boolean isPrimary() {
        return this.mPrimary;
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
