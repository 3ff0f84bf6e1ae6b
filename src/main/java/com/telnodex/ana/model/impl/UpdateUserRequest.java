package com.telnodex.ana.model.impl;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of PUT user. Fields left unset stay null and are left out of the JSON.
 */
public class UpdateUserRequest {

    @SerializedName("firstName")
    @Expose
    private String mFirstname;

    @SerializedName("lastName")
    @Expose
    private String mLastname;

    @SerializedName("languageCode")
    @Expose
    private String mLanguageCode;

    public void setFirstname(String firstname) {
        mFirstname = firstname;
    }

    public void setLastname(String lastname) {
        mLastname = lastname;
    }

    public String getLanguageCode() {
        return mLanguageCode;
    }

    public void setLanguageCode(String languageCode) {
        mLanguageCode = languageCode;
    }
}
