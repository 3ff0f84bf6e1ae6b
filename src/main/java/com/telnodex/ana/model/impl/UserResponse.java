/*
 * User profile returned by the API, read by Gson into id, names and email and exposed as an IUser.
 * Login reuses the email field, and password and language code return null. The state is fixed at
 * ENABLE because no state is read from the JSON.
 */
package com.telnodex.ana.model.impl;

import com.telnodex.ana.model.IUser;
import com.telnodex.ana.model.enums.UserState;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserResponse implements IUser {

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

    @Override
    public String getUserId() {
        return mUserId;
    }

    @Override
    public String getLogin() {
        return mEmail;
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
        // Constant for every instance; RegisterResponse returns null here instead.
        return UserState.ENABLE;
    }

    @Override
    public String getLanguageCode() {
        return null;
    }

}
