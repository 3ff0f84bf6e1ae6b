package com.telnodex.ana.model.impl;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body carrying one e-mail address: register/confirm, emails (POST and DELETE), emails/confirm.
 */
public class EmailRequest {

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
