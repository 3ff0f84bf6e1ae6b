/*
 * Result of a registration call, read by Gson and exposed as an IUser. Login is taken from the
 * email. Password, user state and language code always return null, since no field is read for
 * them. The email confirmation flag and the created and updated timestamps are reachable only
 * through the extra getters outside IUser.
 */
package com.telnodex.ana.model.impl;

import com.telnodex.ana.model.IUser;
import com.telnodex.ana.model.enums.UserState;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class RegisterResponse implements IUser {

    @SerializedName("userId")
    @Expose
    private String mUserId;
    @SerializedName("firstName")
    @Expose
    private String mFirstname;
    @SerializedName("lastName")
    @Expose
    private String mLastname;
    @SerializedName("email")
    @Expose
    private String mEmail;
    @SerializedName("emailConfirmed")
    @Expose
    private boolean mEmailConfirmed;
    @SerializedName("createdAt")
    @Expose
    private Date mCreatedAt;
    @SerializedName("updatedAt")
    @Expose
    private Date mUpdatedAt;

    @Override
    public String getUserId() {
        return mUserId;
    }

    @Override
    public String getLogin() {
        // Goes through getEmail, so login and email always match.
        return getEmail();
    }

    @Override
    public String getPassword() {
        return null;
    }

    @Override
    public String getLastname() {
        return mLastname;
    }

    @Override
    public String getFirstname() {
        return mFirstname;
    }

    @Override
    public String getEmail() {
        return mEmail;
    }

    @Override
    public UserState getUserState() {
        // Callers of IUser must handle a null state here; UserResponse returns ENABLE instead.
        return null;
    }

    @Override
    public String getLanguageCode() {
        return null;
    }

    /**
     * False when emailConfirmed is absent from the JSON, since it is a primitive boolean.
     */
    public boolean getEmailConfirmed() {
        return mEmailConfirmed;
    }

    public Date getCreatedAt() {
        return mCreatedAt;
    }

    public Date getUpdatedAt() {
        return mUpdatedAt;
    }
}
