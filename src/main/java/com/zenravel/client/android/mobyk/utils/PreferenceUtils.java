/*
 * Stores and reads app state in the private "prefUser" preference file, each access going through
 * a new ObscuredSharedPreferences wrapper around it. The generic load and save methods take raw
 * keys. The specific ones build keys from a fixed prefix plus MobyKActivity.currentApplicationId,
 * read at call time, so each application id gets its own session, profile, push token and saved
 * account. Drupal session keys append the user id as well. Every write ends with commit, which
 * writes synchronously, and its boolean result is ignored.
 */
package com.zenravel.client.android.mobyk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.enums.ServerType;
import com.zenravel.client.android.mobyk.object.auth.MurUserVo;
import com.zenravel.plugin.drupal.vo.DrupalSession;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PreferenceUtils {
	/**
	 * One file is shared by every method here, so generic keys and prefixed keys live side by
	 * side. A custom key equal to a built prefixed key reads and overwrites the same entry.
	 */
	private static final String SERVER_FILE_NAME = "prefUser";
	private static final String DEV_SERVER_PREF = "devServerPref";
	private static final String USER_UID_PREF = "userUidPref";
	/**
	 * These prefixes are joined to the application id, and for Drupal also a user id, with no
	 * separator. For example, prefix "mur.session.uid" with id "42" makes the key
	 * "mur.session.uid42".
	 */
	private static final String PUSH_TOKEN_IS_UPDATED = "push.token.updated";
	private static final String PUSH_TOKEN = "push.token";
	private static final String DRUPAL_SESSION_UID = "drupal.session.uid";
	private static final String DRUPAL_SESSION_NAME = "drupal.session.name";
	private static final String DRUPAL_SESSION_TOKEN = "drupal.session.token";
	private static final String DRUPAL_SESSION_USER_UID = "drupal.session.user.uid";
	private static final String MUR_SESSION_UID = "mur.session.uid";
	private static final String MUR_USER_PROFILE = "mur.user.profile";
	private static final String MUR_USER_ACCOUNT_IS_SAVE = "mur.user.account.issaved";
	private static final String MUR_USER_ACCOUNT_LOGIN = "mur.user.account.login";
	private static final String MUR_USER_ACCOUNT_PASSWORD = "mur.user.account.password";

	/* Generic methods */

	public static void removeCustomPreference (Context context, String key) {
		SharedPreferences preferences = new ObscuredSharedPreferences(context,
				context.getSharedPreferences (SERVER_FILE_NAME, Context.MODE_PRIVATE));
		preferences.edit ()
	    .remove (key)
	    .commit ();
	}
	
	public static void saveCustomLongPreference (Context context, String key, long value) {
		SharedPreferences preferences = new ObscuredSharedPreferences(context,
				context.getSharedPreferences (SERVER_FILE_NAME, Context.MODE_PRIVATE));
		preferences.edit ()
	    .putLong(key, value)
	    .commit ();
	}
	
	public static long loadCustomLongPreference (Context context, String key) {
		SharedPreferences preferences = new ObscuredSharedPreferences(context,
				context.getSharedPreferences (SERVER_FILE_NAME, Context.MODE_PRIVATE));
		// Returns 0 when the key is absent, so a stored 0 and a missing value look the same.
		return preferences.getLong(key, 0);		
	}
	
	public static void saveCustomBooleanPreference (Context context, String key, boolean value) {
		SharedPreferences preferences = new ObscuredSharedPreferences(context,
				context.getSharedPreferences (SERVER_FILE_NAME, Context.MODE_PRIVATE));
		preferences.edit ()
	    .putBoolean(key, value)
	    .commit ();
	}
	
	public static boolean loadCustomBooleanPreference (Context context, String key) {
		SharedPreferences preferences = new ObscuredSharedPreferences(context,
				context.getSharedPreferences (SERVER_FILE_NAME, Context.MODE_PRIVATE));
		// Absent keys read as false.
		return preferences.getBoolean(key, false);		
	}
	
	public static void saveCustomIntPreference (Context context, String key, int value) {
		SharedPreferences preferences = new ObscuredSharedPreferences(context,
				context.getSharedPreferences (SERVER_FILE_NAME, Context.MODE_PRIVATE));
		preferences.edit ()
	    .putInt(key, value)
	    .commit ();
	}
	
	public static int loadCustomIntPreference (Context context, String key) {
		SharedPreferences preferences = new ObscuredSharedPreferences(context,
				context.getSharedPreferences (SERVER_FILE_NAME, Context.MODE_PRIVATE));
		return preferences.getInt(key, 0);		
	}
	
	public static void saveCustomStringPreference (Context context, String key, String value) {
		SharedPreferences preferences = new ObscuredSharedPreferences(context,
				context.getSharedPreferences (SERVER_FILE_NAME, Context.MODE_PRIVATE));
		preferences.edit ()
	       .putString(key, value)
	       .commit ();
	}
	
	public static String loadCustomStringPreference (Context context, String key) {
		SharedPreferences preferences = new ObscuredSharedPreferences(context,
				context.getSharedPreferences (SERVER_FILE_NAME, Context.MODE_PRIVATE));
		// Absent keys read as null, which getUserProfile and loadDrupalSession treat as "nothing
		// saved".
		return preferences.getString(key, null);		
	}


	/* Specific methods */
    // Storage Utilities
    public static void saveServerId(Context context, ServerType serverType) {
        SharedPreferences preferences = new ObscuredSharedPreferences(context, context.getSharedPreferences(SERVER_FILE_NAME, Context.MODE_PRIVATE));
    	// The server type is saved as its int value and turned back into a ServerType by
    	// loadServerId.
    	preferences.edit().putInt(DEV_SERVER_PREF, serverType.getValue()).commit();
	}

	public static ServerType loadServerId(Context context) {
		SharedPreferences preferences = new ObscuredSharedPreferences(context, context.getSharedPreferences(SERVER_FILE_NAME, Context.MODE_PRIVATE));
        // With no stored value the EUROPE server type is returned.
        return ServerType.getServerType(preferences.getInt(DEV_SERVER_PREF, ServerType.EUROPE.getValue()));
	}
	
	// User-uid
	
	public static String getUserUid (Context context) {
		SharedPreferences preferences = new ObscuredSharedPreferences(context,
				context.getSharedPreferences (SERVER_FILE_NAME, Context.MODE_PRIVATE));
		String uid = preferences.getString(USER_UID_PREF, null);
		// The first call generates a random UUID and persists it, so later calls return the same
		// id until the key is removed.
		if (uid == null) {
			uid = UUID.randomUUID().toString();
			preferences.edit ()
            .putString(USER_UID_PREF, uid)
            .commit ();
		}
		return uid;
	}
	
	// User session id
	
	public static void removeUserSession (Context context) {
		// If currentApplicationId is null the suffix becomes the text "null", so these keys depend
		// on it being set before any of these calls.
		removeCustomPreference (context, MUR_SESSION_UID+ MobyKActivity.currentApplicationId);
    }
	
	public static void removeUserProfile (Context context) {
		removeCustomPreference (context, MUR_USER_PROFILE+MobyKActivity.currentApplicationId);
    }

    public static String getUserSession (Context context) {
        // Returns null when no session has been saved for the current application id.
        return loadCustomStringPreference (context, MUR_SESSION_UID+MobyKActivity.currentApplicationId);
    }

    public static MurUserVo getUserProfile (Context context) {
        MurUserVo result = null;
        String pref = loadCustomStringPreference (context, MUR_USER_PROFILE+MobyKActivity.currentApplicationId);

        // A missing profile and a malformed one both give null; a parse error is only printed.
        if (pref !=  null) {
            try {
                result = new MurUserVo(new JSONObject (pref));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;

    }

    public static void saveDrupalSession(Context context, DrupalSession session, String userMobyId) {
		// A null session clears all four stored fields for this application and user pair.
		if (session != null) {
			saveCustomStringPreference(context, DRUPAL_SESSION_UID + MobyKActivity.currentApplicationId + userMobyId, session.getSessionId());
			saveCustomStringPreference(context, DRUPAL_SESSION_NAME + MobyKActivity.currentApplicationId + userMobyId, session.getSessionName());
			saveCustomStringPreference(context, DRUPAL_SESSION_TOKEN + MobyKActivity.currentApplicationId + userMobyId, session.getToken());
			saveCustomStringPreference(context, DRUPAL_SESSION_USER_UID + MobyKActivity.currentApplicationId + userMobyId, session.getUserUid());
		} else {
			removeCustomPreference(context, DRUPAL_SESSION_UID + MobyKActivity.currentApplicationId + userMobyId);
			removeCustomPreference(context, DRUPAL_SESSION_NAME + MobyKActivity.currentApplicationId + userMobyId);
			removeCustomPreference(context, DRUPAL_SESSION_TOKEN + MobyKActivity.currentApplicationId + userMobyId);
			removeCustomPreference(context, DRUPAL_SESSION_USER_UID + MobyKActivity.currentApplicationId + userMobyId);
		}
	}

	public static DrupalSession loadDrupalSession(Context context, String userMobyId) {
		DrupalSession session = null;
		String sessionId = loadCustomStringPreference(context, DRUPAL_SESSION_UID + MobyKActivity.currentApplicationId + userMobyId);
		// Only the session id decides whether a session exists. The other three fields are loaded
		// as stored and may be null.
		if (sessionId != null) {
			session = new DrupalSession();
			session.setSessionId(sessionId);
			session.setSessionName(loadCustomStringPreference(context, DRUPAL_SESSION_NAME + MobyKActivity.currentApplicationId + userMobyId));
			session.setToken(loadCustomStringPreference(context, DRUPAL_SESSION_TOKEN + MobyKActivity.currentApplicationId + userMobyId));
			session.setUserUid(loadCustomStringPreference(context, DRUPAL_SESSION_USER_UID + MobyKActivity.currentApplicationId + userMobyId));
		}
		return session;
	}

    public static void savePushToken (Context context, String registrationId) {
        // Storing a token always raises the updated flag, and clearPushTokenUpdated lowers it
        // without touching the token.
        saveCustomBooleanPreference(context, PUSH_TOKEN_IS_UPDATED+MobyKActivity.currentApplicationId, true);
        saveCustomStringPreference(context, PUSH_TOKEN+MobyKActivity.currentApplicationId, registrationId);
    }

    public static void clearPushTokenUpdated (Context context) {
        saveCustomBooleanPreference(context, PUSH_TOKEN_IS_UPDATED+MobyKActivity.currentApplicationId, false);
    }

    public static Boolean getPushTokenIsUpdated (Context context) {
        // The primitive read is boxed, so this never returns null and reads false when unset.
        return loadCustomBooleanPreference(context, PUSH_TOKEN_IS_UPDATED+MobyKActivity.currentApplicationId);
    }


    public static String getPushToken (Context context) {
        return loadCustomStringPreference(context, PUSH_TOKEN+MobyKActivity.currentApplicationId);
    }

    public static void saveUserProfile (Context context, MurUserVo user) {
        // The profile is stored as its JSON text and parsed back by getUserProfile. A null user
        // throws here.
        saveCustomStringPreference(context, MUR_USER_PROFILE+MobyKActivity.currentApplicationId, user.getJSON().toString());
    }

	public static void saveUserSession (Context context, String sessionId) {
		saveCustomStringPreference(context, MUR_SESSION_UID+MobyKActivity.currentApplicationId, sessionId);
    }


    public static void saveUserAccount(Context context, String login, String password) {
        SharedPreferences preferences = new ObscuredSharedPreferences(context,
                context.getSharedPreferences (SERVER_FILE_NAME, Context.MODE_PRIVATE));
        // All three account entries go through one editor and one commit, so they are written
        // together.
        preferences.edit ()
                .putBoolean (MUR_USER_ACCOUNT_IS_SAVE+MobyKActivity.currentApplicationId, true)
                .putString (MUR_USER_ACCOUNT_LOGIN+MobyKActivity.currentApplicationId, login)
                .putString (MUR_USER_ACCOUNT_PASSWORD+MobyKActivity.currentApplicationId, password)
                .commit ();
    }

    public static void removeUserAccount(Context context) {
        SharedPreferences preferences = new ObscuredSharedPreferences(context,
                context.getSharedPreferences (SERVER_FILE_NAME, Context.MODE_PRIVATE));
        // Removes the flag together with the login and password, so accountIsSaved then reads
        // false.
        preferences.edit ()
                .remove (MUR_USER_ACCOUNT_IS_SAVE+MobyKActivity.currentApplicationId)
                .remove(MUR_USER_ACCOUNT_LOGIN+MobyKActivity.currentApplicationId)
                .remove(MUR_USER_ACCOUNT_PASSWORD+MobyKActivity.currentApplicationId)
                .commit ();
    }

    public static boolean accountIsSaved(Context context) {
        return loadCustomBooleanPreference(context, MUR_USER_ACCOUNT_IS_SAVE+MobyKActivity.currentApplicationId);
    }

    public static String getUserAccountLogin(Context context) {
        return loadCustomStringPreference(context, MUR_USER_ACCOUNT_LOGIN+MobyKActivity.currentApplicationId);
    }

    public static String getUserAccountPassword(Context context) {
        // Returns null when no account was saved or after removeUserAccount.
        return loadCustomStringPreference(context, MUR_USER_ACCOUNT_PASSWORD+MobyKActivity.currentApplicationId);
    }
}
