/*
 * Holds a user account as read from JSON by Gson under upper-case keys, including login, password
 * and language. It can be built from credentials, filled through setters, or refreshed from a
 * profile. A profile refresh replaces only the identity, email, names and state, and leaves the
 * login, password and language code as they were.
 */
package com.telnodex.profile.model.impl;

import com.telnodex.ana.model.IUser;
import com.telnodex.ana.model.enums.UserState;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class User implements IUser {

    /**
     * Every field carries Expose, so a Gson instance that honours Expose writes and reads all of
     * them, the password included.
     */
    @Expose
    @SerializedName("ID")
    private String mUserId;
    @Expose
    @SerializedName("USER_STATE")
    private UserState mUserState;
    @Expose
    @SerializedName("EMAIL")
    private String mEmail;
    @Expose
    @SerializedName("FIRSTNAME")
    private String mFirstname;
    @Expose
    @SerializedName("LASTNAME")
    private String mLastname;
    @Expose
    @SerializedName("PASSWORD")
    private String mPassword;
    @Expose
    @SerializedName("LOGIN")
    private String mLogin;
    @Expose
    @SerializedName("LANGUAGE_CODE")
    private String mLanguageCode;

    /**
     * No-argument constructor for Gson and for filling the user through setters.
     */
    public User() {
    }

    /**
     * The user name is stored as both login and email, so a user built this way starts with the
     * two equal until a setter or a profile refresh changes one of them.
     */
    public User(String userId, String userName, String password, UserState state ) {
        mUserId = userId;
        mLogin = userName;
        mEmail = userName;
        mPassword = password;
        mUserState = state;
    }

    /**
     * Overwrites id, email, first name, last name and state from the profile. The login, password
     * and language code are not touched, so credentials set earlier survive the refresh; after a
     * refresh, the email can therefore differ from the login.
     */
    public void updateWithProfile(IUser profile ) {
        mUserId = profile.getUserId();
        mEmail = profile.getEmail();
        mFirstname = profile.getFirstname();
        mLastname = profile.getLastname();
        mUserState = profile.getUserState();
    }

    @Override
    public String getUserId() {
        return mUserId;
    }

    @Override
    public java.lang.String getLogin() {
        return mLogin;
    }

    @Override
    public java.lang.String getPassword() {
        return mPassword;
    }

    @Override
    public java.lang.String getLastname() {
        return mLastname;
    }

    @Override
    public java.lang.String getFirstname() {
        return mFirstname;
    }

    @Override
    public java.lang.String getEmail() {
        return mEmail;
    }

    @Override
    public UserState getUserState() {
        return mUserState;
    }

    @Override
    public java.lang.String getLanguageCode() {
        return mLanguageCode;
    }

    public void setLogin(String login) {
        this.mLogin = login;
    }

    public void setLanguageCode(String languageCode) {
        this.mLanguageCode = languageCode;
    }

    public void setPassword(String password) {
        this.mPassword = password;
    }

    public void setLastname(String lastname) {
        this.mLastname = lastname;
    }

    public void setFirstname(String firstname) {
        this.mFirstname = firstname;
    }

    public void setEmail(String email) {
        this.mEmail = email;
    }

    public void setUserState(UserState userState) {
        this.mUserState = userState;
    }
}
