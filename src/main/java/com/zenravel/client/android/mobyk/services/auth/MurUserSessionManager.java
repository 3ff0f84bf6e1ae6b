/*
 * Holds the session id and profile of the logged-in user, stores them in preferences, and
 * announces login, logout and profile updates as broadcast intents. A user counts as logged in
 * exactly when ssid is non-null. Registering saves, then broadcasts LOGIN, then calls the
 * delegate's ssidIdUpdated. Clearing calls ssidWillBeRemoved first, while the old ssid is still
 * set, and then wipes the data and broadcasts LOGOUT. The activity and config are held weakly, so
 * getContext and getConfig can return null.
 */
package com.zenravel.client.android.mobyk.services.auth;

import android.content.Intent;
import android.util.Log;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.broadcast.MobyKBroadcastReceiver;
import com.zenravel.client.android.mobyk.object.auth.MurConfigVo;
import com.zenravel.client.android.mobyk.object.auth.MurUserVo;
import com.zenravel.client.android.mobyk.utils.PreferenceUtils;
import com.zenravel.connector.user.IUserSession;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class MurUserSessionManager {

    private static final String TAG = "MurUserSessionManager";

    /**
     * Receivers must match on these constants, since each action string starts with a generated
     * prefix.
     */
    public static final String LOGIN = MobyKBroadcastReceiver.generateUniqueKey() + "mur.intent.action.LOGIN";
    public static final String LOGOUT = MobyKBroadcastReceiver.generateUniqueKey() + "mur.intent.action.LOGOUT";
    public static final String UPDATE_PROFILE = MobyKBroadcastReceiver.generateUniqueKey() + "mur.intent.action.UPDATE_PROFILE";

    public MurUserSessionManagerDelegate myDelegate;
    protected MurUserVo profile;
    protected String ssid;
    private long mLastUpdated = 0;
    private WeakReference<MobyKActivity> context;
    private WeakReference<MurConfigVo> config;

    public MurUserSessionManager(MobyKActivity context, MurConfigVo config) {
        this.context = new WeakReference<MobyKActivity>(context);
        this.config = new WeakReference<MurConfigVo>(config);
    }

    public long getLastUpdated() {
        return mLastUpdated;
    }

    public MurConfigVo getConfig() {
        return config != null ? config.get() : null;
    }

    public MobyKActivity getContext() {
        return context != null ? context.get() : null;
    }

    public void loadSession() {
        // Replaces both fields with whatever preferences hold, so a missing stored ssid logs the
        // user out in memory without broadcasting LOGOUT.
        ssid = PreferenceUtils.getUserSession(getContext());
        profile = PreferenceUtils.getUserProfile(getContext());
        if (profile != null)
            Log.d(TAG, "SSID " + (ssid != null ? "***" : "null"));
    }

    public boolean isLogged() {
        return ssid != null;
    }

    public void registerSession(JSONObject parameters) {
        try {
            ssid = parameters.getString("ssid");
            // The profile is built from a new object holding only the "mobyt" entry of the
            // parameters.
            profile = new MurUserVo(new JSONObject().put("mobyt", parameters.getJSONObject("mobyt")));
            registerAndLogin();
        } catch (JSONException e) {
            // On a missing key, nothing is saved or broadcast. If "ssid" was read before the
            // failure, it stays set in memory.
            Log.e(TAG, "[registerSession] Failed to register session, ssid: " + (ssid != null ? "***" : "null") + ", profile: " + profile, e);
        }
    }

    public void registerSession() {
        // Re-registers from stored values. Broadcast and delegate run only if a stored profile
        // exists.
        ssid = PreferenceUtils.getUserSession(getContext());
        profile = PreferenceUtils.getUserProfile(getContext());
        if (profile != null)
            registerAndLogin();
    }

    private void registerAndLogin() {
        // Saving comes before the broadcast so receivers that read preferences see the new
        // session. The delegate is told last.
        PreferenceUtils.saveUserSession(getContext(), ssid);
        PreferenceUtils.saveUserProfile(getContext(), profile);

        broadcastLogin();

        if (myDelegate != null)
            myDelegate.ssidIdUpdated(ssid);
    }

    public void clearSession() {
        // The delegate is warned only when a session exists, and before ssid is nulled, so its
        // isLogged check still passes.
        if (myDelegate != null && ssid != null)
            myDelegate.ssidWillBeRemoved(ssid);

        ssid = null;
        profile = null;
        PreferenceUtils.removeUserSession(getContext());
        PreferenceUtils.removeUserProfile(getContext());

        // LOGOUT is broadcast even when no session existed.
        broadcastLogout();
    }

    private void broadcastLogin() {
        Intent intent = new Intent(LOGIN);
        getContext().sendBroadcast(intent);
    }

    public void profileIsUpdated() {
        // Saved before broadcasting so listeners read the updated profile.
        saveProfile();
        Intent intent = new Intent(UPDATE_PROFILE);
        getContext().sendBroadcast(intent);
    }

    private void broadcastLogout() {
        Intent intent = new Intent(LOGOUT);
        getContext().sendBroadcast(intent);
    }

    public void saveProfile() {
        PreferenceUtils.saveUserProfile(getContext(), profile);
    }

    public String getSsid() {
        return ssid;
    }

    public MurUserVo getProfile() {
        return profile;
    }

    public void saveUserAccount(String login, String password) {
        PreferenceUtils.saveUserAccount(getContext(), login, password);
    }

    public void removeUserAccount() {
        PreferenceUtils.removeUserAccount(getContext());
    }

    public IUserSession getUserSessionDescription() {
        // The base manager offers no session description. The Drupal subclass overrides this.
        return null;
    }
}
