/*
 * Adds a Drupal session (id, name, token and user uid) on top of the base ssid and profile, and
 * stores it in preferences under the configured endpoint URL. Registration stores the Drupal
 * fields first, then lets the base class save, broadcast login and notify the delegate. Loading
 * restores the Drupal session only when the base class found an ssid. Clearing wipes both.
 */
package com.zenravel.client.android.mobyk.services.auth;

import com.zenravel.appconnector.user.DrupalUserSession;
import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.object.auth.DrupalConfigVo;
import com.zenravel.client.android.mobyk.utils.PreferenceUtils;
import com.zenravel.connector.user.IUserSession;
import com.zenravel.plugin.drupal.vo.DrupalSession;

import org.json.JSONException;
import org.json.JSONObject;

public class DrupalUserSessionManager extends MurUserSessionManager {

    protected DrupalSession session;

    public DrupalUserSessionManager(MobyKActivity context, DrupalConfigVo config) {
        super(context, config);
    }

    @Override
    public void registerSession(JSONObject parameters) {
        // If any of the four keys is missing, the exception is printed and the new session is not
        // saved, but base registration below still runs.
        try {
            session = new DrupalSession();
            session.setSessionId(parameters.getString("ssid"));
            session.setSessionName(parameters.getString("ssname"));
            session.setToken(parameters.getString("sstoken"));
            session.setUserUid(parameters.getString("ssuseruid"));
            PreferenceUtils.saveDrupalSession(getContext(), session, ((DrupalConfigVo) getConfig()).getUrlEndpoint());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Called last so the Drupal session is already persisted when the login broadcast and the
        // delegate's push link happen.
        super.registerSession(parameters);
    }

    @Override
    public void loadSession() {
        super.loadSession();
        // ssid was just set by super.loadSession, so the Drupal session follows the base login
        // state.
        if (ssid != null) {
            session = PreferenceUtils.loadDrupalSession(getContext(), ((DrupalConfigVo) getConfig()).getUrlEndpoint());
        } else {
            session = null;
        }
    }

    @Override
    public IUserSession getUserSessionDescription() {
        // Returns null when there is no Drupal session or when the weakly held config is gone.
        return session != null && getConfig() != null ? new DrupalUserSession(session, ((DrupalConfigVo) getConfig()).getSettingsId(), ((DrupalConfigVo) getConfig()).getAppId()) : null;
    }

    public DrupalSession getSession() {
        // Gated on the base ssid, so a stale Drupal session is hidden once the user is logged out.
        return isLogged() ? session : null;
    }

    @Override
    public void clearSession() {
        // The base call runs first, so the delegate's push unlink still sees the Drupal session
        // before it is dropped and its stored entry is overwritten with null.
        super.clearSession();
        session = null;
        PreferenceUtils.saveDrupalSession(getContext(), null, ((DrupalConfigVo) getConfig()).getUrlEndpoint());
    }
}
