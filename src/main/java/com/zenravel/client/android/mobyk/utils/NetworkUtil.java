package com.zenravel.client.android.mobyk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** The device's connectivity, as the "$network" application value shows it. */
public class NetworkUtil {
    public static final String STATUS_WIFI = "wifi";
    public static final String STATUS_MOBILE = "mobile";
    public static final String STATUS_NONE = "none";

    /** "wifi", "mobile" or "none" after the active network. */
    public static String getConnectivityStatusString(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            return STATUS_NONE;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? STATUS_WIFI : STATUS_MOBILE;
    }
}
