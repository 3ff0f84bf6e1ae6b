/*
 * Turns an incoming Firebase message into a local notification and an in-app broadcast.
 * onMessageReceived hands the message's notification part and data map to processNotification.
 * That method takes the title and body from the notification part and path and nid from the data,
 * then shows a notification through TileNotification. It also broadcasts the same fields under
 * INTENT_FILTER_NOTIF with the NOTIF_EXTRA_* keys.
 */
package com.zenravel.client.android.mobyk.services.push.fcm;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zenravel.client.android.mobyk.services.notification.TileNotification;

import java.util.Map;

/**
 * <b>Description: </b>
 * <p>Implémentation de FirebaseMessagingService pour la MobyK
 * La méthode onMessageReceived est appelée quand l'application est au premier plan
 * Sinon les messages sont gérés par la notification générique envoyée par Firebase
 * </p>
 */
public class MBKFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MBKFirebaseMessaging";

    public static final String INTENT_FILTER_NOTIF = "INTENT_FILTER_NOTIF";
    public static final String NOTIF_EXTRA_ID = "NOTIF_EXTRA_ID";
    public static final String NOTIF_EXTRA_MESSAGE = "NOTIF_EXTRA_MESSAGE";
    public static final String NOTIF_EXTRA_PATH = "NOTIF_EXTRA_PATH";
    public static final String NOTIF_EXTRA_TITLE = "NOTIF_EXTRA_TITLE";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage){
        Log.d(TAG, "[onMessageReceived]");
        if(remoteMessage!=null) {
            processNotification(remoteMessage.getNotification(), remoteMessage.getData());
        }
    }

    protected void processNotification(RemoteMessage.Notification notification, Map<String,String> data) {
        // These defaults apply when a part is missing: empty title, message and path, and id 0, so
        // messages without a "nid" all share notification id 0 and replace each other.
        String title ="";
        String message="";
        String path="";
        Integer nid = 0;

        if (data != null && data.size() > 0) {
            Log.d(TAG, "Message data payload: " + data);
            if(data.containsKey("path")) {
                path = data.get("path");
            }
            if(data.containsKey("nid")) {
                // The "nid" value must be a decimal integer string, otherwise Integer.valueOf
                // throws NumberFormatException.
                nid = Integer.valueOf(data.get("nid"));
            }
        }

        if (notification != null) {
            Log.d(TAG, "Message Notification Body: " + notification.getBody());
            title = notification.getTitle();
            message = notification.getBody();
        }

        // The notification is shown even with an empty title or message; for an empty title,
        // TileNotification substitutes the app name.
        displayNotification(nid, title, message, path);
        sendIntent(nid, title, message, path);
    }

    /**
     * Broadcast un intent contenant la notification
     */
    protected void sendIntent(Integer nid, String title, String message, String path) {
        // Only messages with a non-empty body are broadcast, so a data-only message shows a
        // notification but reaches no receiver.
        if(message!=null && !message.isEmpty()) {
            Intent intent = new Intent(INTENT_FILTER_NOTIF);
            intent.putExtra(NOTIF_EXTRA_ID, nid);
            intent.putExtra(NOTIF_EXTRA_TITLE, title);
            intent.putExtra(NOTIF_EXTRA_MESSAGE, message);
            intent.putExtra(NOTIF_EXTRA_PATH, path);
            sendBroadcast(intent);
        }
    }

    protected void displayNotification(Integer nid, String title, String message, String path) {
        TileNotification pushNotification = new TileNotification();
        // Always requests sound, and the Integer id is unboxed to the int parameter of the static
        // TileNotification method.
        pushNotification.displayNotification(getApplicationContext(), title, message, path, nid, true);
    }
}
