/*
 * Sends broadcasts that start or stop a loader. Both action strings are prefixed with
 * MobyKBroadcastReceiver.generateUniqueKey(), computed once when this class is initialised. The
 * overloads that take an action add it as the ACTION_LOADER extra; the others send no extra.
 */
package com.zenravel.client.android.mobyk.utils;

import android.content.Context;
import android.content.Intent;

import com.zenravel.client.android.mobyk.broadcast.MobyKBroadcastReceiver;

public class IntentUtils {
    //intent.action
    public static final String START_LOADER = MobyKBroadcastReceiver.generateUniqueKey() + "loader.intent.action.START";
    public static final String STOP_LOADER = MobyKBroadcastReceiver.generateUniqueKey() + "loader.intent.action.STOP";
    //intent.extra
    public static final String ACTION_LOADER = "ACTION_LOADER";

    public static void sendShowLoaderIntent(Context context) {
        Intent i = new Intent(START_LOADER);
        context.sendBroadcast(i);
    }

    public static void sendStopLoaderIntent(Context context) {
        Intent i = new Intent(STOP_LOADER);
        context.sendBroadcast(i);
    }

    public static void sendShowLoaderIntent(Context context, String action) {
        Intent i = new Intent(START_LOADER);
        i.putExtra(ACTION_LOADER, action);
        context.sendBroadcast(i);
    }

    public static void sendStopLoaderIntent(Context context, String action) {
        Intent i = new Intent(STOP_LOADER);
        i.putExtra(ACTION_LOADER, action);
        context.sendBroadcast(i);
    }

}
