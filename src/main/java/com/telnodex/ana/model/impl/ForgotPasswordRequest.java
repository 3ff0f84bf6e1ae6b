package com.telnodex.ana.model.impl;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of pwd/reset/email: the address that receives the reset link.
 */
public class ForgotPasswordRequest {

    @SerializedName("email")
    @Expose
    private String mEmail;

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }
}
