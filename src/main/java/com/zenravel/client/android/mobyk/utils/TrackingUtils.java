package com.zenravel.client.android.mobyk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The app versions a tracked user has run (the "versions" array of the user tracking file). */
public class TrackingUtils {
    private static final String VERSION_NAME = "versionName";
    private static final String VERSION_CODE = "versionCode";
    private static final String DATE = "date";

    /** One version item: the app's version name and code and when it was first seen (ms). */
    public static JSONObject generateVersionTrackingJSON(Context context) throws JSONException {
        JSONObject item = new JSONObject();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            item.put(VERSION_NAME, info.versionName);
            item.put(VERSION_CODE, info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            item.put(VERSION_NAME, JSONObject.NULL);
            item.put(VERSION_CODE, 0);
        }
        item.put(DATE, System.currentTimeMillis());
        return item;
    }

    /**
     * Appends the running version to versions when the last item is another version (or there
     * is none); returns true when it appended.
     */
    public static boolean updateVersion(Context context, JSONArray versions) throws JSONException {
        JSONObject current = generateVersionTrackingJSON(context);
        if (versions.length() > 0) {
            JSONObject last = versions.getJSONObject(versions.length() - 1);
            if (last.optInt(VERSION_CODE) == current.optInt(VERSION_CODE)
                    && String.valueOf(last.opt(VERSION_NAME)).equals(String.valueOf(current.opt(VERSION_NAME)))) {
                return false;
            }
        }
        versions.put(current);
        return true;
    }
}
