/*
 * Stores and restores an anonymous Drupal session in preferences through PreferenceHelper, using
 * one set of five keys for each appId and settingsId pair. Saving a session writes its id, name,
 * token and user uid, plus an expiry time in seconds one hour ahead. Saving null removes all five
 * keys for that pair. Loading rebuilds a session only while the stored expiry has not passed and a
 * session id is present, and returns null otherwise.
 */
package com.zenravel.appconnector.util;

import android.content.Context;

import com.zenravel.commons.utils.PreferenceHelper;
import com.zenravel.plugin.drupal.vo.DrupalSession;

import java.util.Date;

public class ConnectorPreferenceUtils {

    /**
     * Each key gets "." + appId + "." + settingsId appended, e.g. appId 4 and settingsId 2 turn
     * this one into "mcl.drupal.anonymous.session.uid.4.2". Distinct pairs therefore never share a
     * key.
     */
    private static final String DRUPAL_ANONYMOUS_SESSION_UID = "mcl.drupal.anonymous.session.uid";
    private static final String DRUPAL_ANONYMOUS_SESSION_NAME = "mcl.drupal.anonymous.session.name";
    private static final String DRUPAL_ANONYMOUS_SESSION_TOKEN = "mcl.drupal.anonymous.session.token";
    private static final String DRUPAL_ANONYMOUS_SESSION_USER_UID = "mcl.drupal.anonymous.session.userid";
    private static final String DRUPAL_ANONYMOUS_SESSION_VALIDITY = "mcl.drupal.anonymous.session.validity";

    /**
     * Sauvegarde de la session drupal Anonyme en préférences
     * @param context
     * @param appId
     * @param settingsId
     * @param session
     */
    public static void saveAnonymousDrupalSession(Context context, int appId, int settingsId, DrupalSession session) {
        if (session != null) {
            // Expiry is in Unix seconds: a save at 1000000 s stores 1003600, so loads keep
            // succeeding through second 1003600.
            long validity = (new Date().getTime() / 1000) + 60 * 60; // 1 hour expiration
            PreferenceHelper.saveCustomStringPreference(context, DRUPAL_ANONYMOUS_SESSION_UID + "." + appId + "." + settingsId, session.getSessionId());
            PreferenceHelper.saveCustomStringPreference(context, DRUPAL_ANONYMOUS_SESSION_NAME + "." + appId + "." + settingsId, session.getSessionName());
            PreferenceHelper.saveCustomStringPreference(context, DRUPAL_ANONYMOUS_SESSION_TOKEN + "." + appId + "." + settingsId, session.getToken());
            PreferenceHelper.saveCustomStringPreference(context, DRUPAL_ANONYMOUS_SESSION_USER_UID + "." + appId + "." + settingsId, session.getUserUid());
            PreferenceHelper.saveCustomLongPreference(context, DRUPAL_ANONYMOUS_SESSION_VALIDITY + "." + appId + "." + settingsId, validity);
        } else {
            // A null session clears every stored field for this pair, the expiry included.
            PreferenceHelper.removeCustomPreference(context, DRUPAL_ANONYMOUS_SESSION_UID + "." + appId + "." + settingsId);
            PreferenceHelper.removeCustomPreference(context, DRUPAL_ANONYMOUS_SESSION_NAME + "." + appId + "." + settingsId);
            PreferenceHelper.removeCustomPreference(context, DRUPAL_ANONYMOUS_SESSION_TOKEN + "." + appId + "." + settingsId);
            PreferenceHelper.removeCustomPreference(context, DRUPAL_ANONYMOUS_SESSION_USER_UID + "." + appId + "." + settingsId);
            PreferenceHelper.removeCustomPreference(context, DRUPAL_ANONYMOUS_SESSION_VALIDITY + "." + appId + "." + settingsId);
        }
    }

    /**
     * Récupération de la session drupal Anonyme en préférences
     * @param context
     * @param appId
     * @param settingsId
     * @return DrupalSession
     */
    public static DrupalSession loadAnonymousDrupalSession(Context context, int appId, int settingsId) {
        long now = new Date().getTime() / 1000;
        long validity = PreferenceHelper.loadCustomLongPreference(context, DRUPAL_ANONYMOUS_SESSION_VALIDITY + "." + appId + "." + settingsId);
        // The comparison is inclusive, so a load made in the exact second stored as the expiry
        // still returns the session.
        if (now <=  validity) {
            String ssid = PreferenceHelper.loadCustomStringPreference(context, DRUPAL_ANONYMOUS_SESSION_UID + "." + appId + "." + settingsId);
            // An unexpired entry alone is not enough: without a stored session id, nothing is
            // rebuilt and null is returned.
            if (ssid != null) {
                DrupalSession session = new DrupalSession();
                session.setSessionId(ssid);
                session.setSessionName(PreferenceHelper.loadCustomStringPreference(context, DRUPAL_ANONYMOUS_SESSION_NAME + "." + appId + "." + settingsId));
                session.setToken(PreferenceHelper.loadCustomStringPreference(context, DRUPAL_ANONYMOUS_SESSION_TOKEN + "." + appId + "." + settingsId));
                session.setUserUid(PreferenceHelper.loadCustomStringPreference(context, DRUPAL_ANONYMOUS_SESSION_USER_UID + "." + appId + "." + settingsId));
                return session;
            }
        }
        return null;
    }
}
