/*
 * Holds one email address record as read from JSON by Gson, mapping upper-case keys such as EMAIL
 * and STATUS onto the fields, and can also be refreshed in place from any other IEmail.
 */
package com.telnodex.profile.model.impl;

import com.telnodex.ana.model.IEmail;
import com.telnodex.ana.model.enums.EmailState;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Email implements IEmail {

    @SerializedName("CREATED_AT")
    @Expose
    private Date mCreatedAt;
    @SerializedName("MODIFIED_AT")
    @Expose
    private Date mModifiedAt;
    @SerializedName("EMAIL")
    @Expose
    private String mEmail;
    @SerializedName("STATUS")
    @Expose
    private EmailState mStatus;
    /**
     * A primitive, so a missing IS_PRIMARY key leaves it false rather than null.
     */
    @SerializedName("IS_PRIMARY")
    @Expose
    private boolean mPrimary;

    /**
     * Overwrites all five fields from the given email, including the dates, so afterwards this
     * object mirrors the source; for example, a source that is not primary turns this one
     * non-primary too.
     */
    public void updateWithEmail( IEmail email ) {
        mEmail = email.getEmail();
        mStatus = email.getStatus();
        mPrimary = email.isPrimary();
        mCreatedAt = email.getCreatedAt();
        mModifiedAt = email.getModifiedAt();

    }

    @Override
    public String getEmail() {
        return mEmail;
    }

    @Override
    public EmailState getStatus() {
        return mStatus;
    }

    @Override
    public boolean isPrimary() {
        return mPrimary;
    }

    @Override
    public Date getCreatedAt() {
        return mCreatedAt;
    }

    @Override
    public Date getModifiedAt() {
        return mModifiedAt;
    }
}
