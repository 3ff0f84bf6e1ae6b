/*
 * Pairs the current and the new password as two strings, which Gson serializes under
 * currentPassword and newPassword. Setters store values as given, so an unset field stays null and
 * Gson leaves it out by default.
 */
package com.telnodex.ana.model.impl;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of PUT user/pwd.
 */
public class UpdatePasswordRequest {

    @SerializedName("currentPassword")
    @Expose
    private String mCurrentPassword;

    @SerializedName("newPassword")
    @Expose
    private String mNewPassword;

    public String getCurrentPassword() {
        return mCurrentPassword;
    }

    public void setCurrentPassword(String currentPassword) {
        mCurrentPassword = currentPassword;
    }

    public String getNewPassword() {
        return mNewPassword;
    }

    public void setNewPassword(String newPassword) {
        mNewPassword = newPassword;
    }
}
