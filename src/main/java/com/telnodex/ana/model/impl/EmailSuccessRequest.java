/*
 * Mutable request body with an id, a token and an email, written by Gson under those keys. Each
 * field stays null until its setter runs.
 */
package com.telnodex.ana.model.impl;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EmailSuccessRequest {
    @SerializedName("id")
    @Expose
    private String mId;

    @SerializedName("token")
    @Expose
    private String mToken;

    @SerializedName("email")
    @Expose
    private String mEmail;

    /**
     * Empty no-argument constructor; callers fill the fields through the setters before the body
     * is sent.
     */
    public EmailSuccessRequest() {
    }

    public String getId() {
        return this.mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getToken() {
        return this.mToken;
    }

    public void setToken(String token) {
        this.mToken = token;
    }

    public String getEmail() {
        return this.mEmail;
    }

    public void setEmail(String email) {
        this.mEmail = email;
    }

}
