/*
 * Static helpers that read, write and remove single typed values in the "prefUser" preferences
 * file, each call wrapping that file in an ObscuredSharedPreferences. Nothing is cached: every
 * method opens the file again, so no setup call is needed and calls can come in any order.
 */
package com.zenravel.commons.utils;

import android.content.Context;
import android.content.SharedPreferences;
import com.zenravel.client.android.mobyk.utils.ObscuredSharedPreferences;

/**
 * Permet de générer un fichier sharedPreference secure
 *
 */
public class PreferenceHelper {


    /**
     * Name of the one preferences file every method here uses; mode 0 opens it private to the app.
     */
    private static final String SERVER_FILE_NAME = "prefUser";

    public static void removeCustomPreference(Context context, String ref) {

        SharedPreferences prefs = new ObscuredSharedPreferences(context, context.getSharedPreferences(SERVER_FILE_NAME, 0));
        // commit() writes synchronously before returning, so a following load sees the new value.
        prefs.edit().remove(ref).commit();
    }

    public static void saveCustomLongPreference(Context context, String ref, long value) {

        SharedPreferences prefs = new ObscuredSharedPreferences(context, context.getSharedPreferences(SERVER_FILE_NAME, 0));
        prefs.edit().putLong(ref, value).commit();
    }

    public static long loadCustomLongPreference(Context context, String ref) {

        SharedPreferences prefs = new ObscuredSharedPreferences(context, context.getSharedPreferences(SERVER_FILE_NAME, 0));
        // Missing keys read as 0, so an absent value cannot be told from a stored zero.
        return prefs.getLong(ref, 0);

    }

    public static void saveCustomBooleanPreference(Context context, String ref, boolean value) {

        SharedPreferences prefs = new ObscuredSharedPreferences(context, context.getSharedPreferences(SERVER_FILE_NAME, 0));
        prefs.edit().putBoolean(ref, value).commit();
    }

    public static boolean loadCustomBooleanPreference(Context context, String ref) {

        SharedPreferences prefs = new ObscuredSharedPreferences(context, context.getSharedPreferences(SERVER_FILE_NAME, 0));
        // Missing keys read as false.
        return prefs.getBoolean(ref, false);
    }

    public static void saveCustomIntPreference(Context context, String ref, int value) {

        SharedPreferences prefs = new ObscuredSharedPreferences(context, context.getSharedPreferences(SERVER_FILE_NAME, 0));
        prefs.edit().putInt(ref, value).commit();
    }

    public static int loadCustomIntPreference(Context context, String ref) {

        SharedPreferences prefs = new ObscuredSharedPreferences(context, context.getSharedPreferences(SERVER_FILE_NAME, 0));
        // As with the long loader, an absent key yields 0.
        return prefs.getInt(ref, 0);
    }

    public static void saveCustomStringPreference(Context context, String ref, String value) {

        SharedPreferences prefs = new ObscuredSharedPreferences(context, context.getSharedPreferences(SERVER_FILE_NAME, 0));
        prefs.edit().putString(ref, value).commit();
    }

    public static String loadCustomStringPreference(Context context, String ref) {

        SharedPreferences prefs = new ObscuredSharedPreferences(context, context.getSharedPreferences(SERVER_FILE_NAME, 0));
        // Missing keys read as null, unlike the numeric loaders.
        return prefs.getString(ref, null);
    }
}
