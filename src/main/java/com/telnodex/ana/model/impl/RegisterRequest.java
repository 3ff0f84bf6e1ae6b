/*
 * Sign-up request body. The caller sets first name, last name, password, email and language code,
 * and Gson writes them under the JSON names in @SerializedName. The getters hand back the same
 * values. No field is checked, trimmed or transformed here, so format rules such as a valid email
 * are not enforced by this class.
 */
package com.telnodex.ana.model.impl;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RegisterRequest {

    @SerializedName("firstName")
    @Expose
    private String mFirstname;
    @SerializedName("lastName")
    @Expose
    private String mLastname;
    /**
     * Held as plain text in the object and in the serialized body.
     */
    @SerializedName("password")
    @Expose
    private String mPassword;
    @SerializedName("email")
    @Expose
    private String mEmail;
    @SerializedName("languageCode")
    @Expose
    private String mLanguageCode;

    public String getPassword() {
        return mPassword;
    }

    public String getLastname() {
        return mLastname;
    }

    public String getFirstname() {
        return mFirstname;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getLanguageCode() {
        return mLanguageCode;
    }

    public void setLanguageCode(String languageCode) {
        mLanguageCode = languageCode;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public void setLastname(String lastname) {
        mLastname = lastname;
    }

    public void setFirstname(String firstname) {
        mFirstname = firstname;
    }
}
