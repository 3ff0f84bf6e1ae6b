package com.telnodex.ana.intern.oauth2.impl;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the client-credentials token endpoint: {access_token, token_type, expires_in}.
 * Expiry works as in UserSecurityApi: calculateExpireTime, called on receipt, sets the expiry
 * time to now plus a quarter of expires_in (seconds); with no expires_in the token counts as
 * expired, so the next call asks for a new one.
 */
public class AccessTokenResponse {

    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("token_type")
    private String tokenType;

    /** Time in seconds */
    @SerializedName("expires_in")
    private Long expiresIn;

    /** Time in milliseconds, not part of the JSON */
    private transient Long expiresAt;

    public String getAccessToken() {
        return accessToken;
    }

    public String getTokenType() {
        return tokenType;
    }

    public boolean isExpired() {
        return (expiresAt == null || System.currentTimeMillis() >= expiresAt);
    }

    public void calculateExpireTime() {
        if (expiresIn != null) {
            expiresAt = System.currentTimeMillis() + ((expiresIn / 4) * 1000);
        }
        else {
            expiresAt = null;
        }
    }
}
