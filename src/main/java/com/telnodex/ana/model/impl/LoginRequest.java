/*
 * Holds two mutable strings that Gson maps to the JSON keys email and password. The m-prefixed
 * field names never reach the JSON, and @Expose keeps both fields when Gson skips unexposed ones.
 */
package com.telnodex.ana.model.impl;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Login body: the user's e-mail and password.
 */
public class LoginRequest {

    @SerializedName("email")
    @Expose
    private String mEmail;

    /**
     * Setters store what they get, and a null field is left out of Gson's output by default.
     */
    @SerializedName("password")
    @Expose
    private String mPassword;

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }
}
