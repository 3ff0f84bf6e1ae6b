/*
 * Shows a status-bar notification built from the title, comment and link of the
 * NotificationActionVo under "PARAM_ACTION". The notification gets a random ID from randomID(),
 * and success is reported with an empty result map and an OK events map before finished() is
 * called. The command does not check the context type; it passes context.getContext() straight to
 * TileNotification.
 */
package com.zenravel.core.controller.instruction.routing;

import android.util.Log;

import com.zenravel.client.android.mobyk.activity.IMobyContext;
import com.zenravel.client.android.mobyk.object.action.NotificationActionVo;
import com.zenravel.client.android.mobyk.object.proxy.ResponseVo;
import com.zenravel.client.android.mobyk.services.notification.TileNotification;
import com.zenravel.plugin.proxy.SimpleCommand;

import java.util.HashMap;
import java.util.Map;

/**
 * Command for creating a notification in status bar.
 */
public class NotificationCommand extends SimpleCommand {

    private final String TAG = "NotificationCommand";
    /**
     * MIN and MAX bound the notification ID produced by randomID.
     */
    private static final int MIN = 10;
    private static final int MAX = 10000;

    @Override
    public void execute(IMobyContext context, Object data) {
        super.execute(context, data);

        NotificationActionVo action = (NotificationActionVo) ((Map<String, Object>) data).get("PARAM_ACTION");
        String message = action.getCommentValue();
        String title = action.getTitleValue();
        String link = action.getLinkValue();

        Log.i(TAG, "[NotificationCommand] execute: title: " + title + ", message:" + message + ", link:" + link);

        // The link and the final true argument are handed to TileNotification unchanged, and that
        // class decides how they are shown.
        TileNotification.displayNotification(context.getContext(), title, message, link, randomID(), true);

        actionSucceeded();
    }

    protected void actionSucceeded() {
        HashMap<String, String> maps = new HashMap<String, String>();
        ((Map<String, Object>) getData()).put("PARAM_RESULT", maps);
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("error_state", ResponseVo.STATE_OK);
        ((Map<String, Object>) getData()).put("PARAM_EVENTS", result);
        finished();
    }

    protected void actionFailed(String error_type, int error_code) {
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("error_state", ResponseVo.STATE_KO);
        result.put("error_type", error_type);
        result.put("error_code", error_code);
        ((Map<String, Object>) getData()).put("PARAM_EVENTS", result);
        finished();
    }

    /**
     * Math.random() returns a value in [0, 1), so after truncation the ID lies between 10 and
     * 9999. For example, rand 0.5 gives 10 + 0.5 * 9990 = 5005.
     */
    private int randomID(){
        final double rand = Math.random();
        return (int) (MIN + rand * (MAX - MIN));
    }
}
