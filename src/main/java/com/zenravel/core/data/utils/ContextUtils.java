package com.zenravel.core.data.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Helpers for the local "context updated" broadcast.
 */
public class ContextUtils {

    /**
     * Receivers must register for this exact action string to get the notification.
     */
    public static final String STATE_CONTEXT_UPDATED = "com.zenravel.plugin.context.state.updated";

    public static final String PARAMS = "params";

    /**
     * Action name of the context updated notification.
     * @return notification
     */
    public static String getStateContextUpdatedNotification() {
        return STATE_CONTEXT_UPDATED;
    }

    /**
     * Broadcast message for one view for update needed on Context.
     * @param context is activity
     * @param variablePath is path of variable needed update data
     */
    public static void sendContextUpdatedNotification(Context context, String variablePath) {
        // A local broadcast only reaches receivers registered in this app's process.
        Intent intent = new Intent(getStateContextUpdatedNotification());
        // Receivers read the variable path from the PARAMS extra. It is passed through as given,
        // including null.
        intent.putExtra(PARAMS, variablePath);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

}
