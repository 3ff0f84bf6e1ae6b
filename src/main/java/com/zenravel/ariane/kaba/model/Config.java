/*
 * Immutable holder of the six values given in one constructor call, with final fields and only
 * getters. Nothing is checked, so nulls pass through. The profile list is stored by reference, so
 * later changes to the caller's list show in getProfilesId.
 */
package com.zenravel.ariane.kaba.model;

import com.elrevia.params.ProfileIDs;
import com.elrevia.params.PushTypes;

import java.util.List;

/** What KabaManager.initManager needs: the wallet, the server and its credentials. */
public class Config {

    private final String walletId;
    private final String serverUrl;
    private final String username;
    private final String password;
    /**
     * PushTypes and ProfileIDs come from com.elrevia.params; this class only carries them to
     * KabaManager.initManager.
     */
    private final PushTypes pushType;
    private final List<ProfileIDs> profilesId;

    public Config(String walletId, String serverUrl, String username, String password, PushTypes pushType, List<ProfileIDs> profilesId) {
        this.walletId = walletId;
        this.serverUrl = serverUrl;
        this.username = username;
        this.password = password;
        this.pushType = pushType;
        this.profilesId = profilesId;
    }

    public String getWalletId() {
        return walletId;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public PushTypes getPushType() {
        return pushType;
    }

    public List<ProfileIDs> getProfilesId() {
        return profilesId;
    }
}
