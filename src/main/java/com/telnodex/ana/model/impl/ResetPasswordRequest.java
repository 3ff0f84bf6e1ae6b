/*
 * Carries three strings that Gson writes under the keys id, token and newPassword. Each setter
 * stores its argument unchanged, with no check for null or empty values.
 */
package com.telnodex.ana.model.impl;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of pwd/reset: the id and token from the reset link, and the new password.
 */
public class ResetPasswordRequest {

    @SerializedName("id")
    @Expose
    private String mId;

    @SerializedName("token")
    @Expose
    private String mToken;

    @SerializedName("newPassword")
    @Expose
    private String mNewPassword;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public String getNewPassword() {
        return mNewPassword;
    }

    public void setNewPassword(String newPassword) {
        mNewPassword = newPassword;
    }
}
