/*
 * Builds and posts status-bar notifications that, when tapped, reopen the app's launcher activity
 * with an optional "path" extra. Both public entry points build the launch intent with
 * createNotificationIntent, attach a non-empty path, and hand off to the private
 * displayNotification. That method picks icon and title fallbacks, wraps the intent in a
 * PendingIntent and posts it under the given id. displayTileNotification reads title, message,
 * path and an optional numeric "nid" from an incoming intent's extras, while displayNotification
 * takes them as arguments.
 */
package com.zenravel.client.android.mobyk.services.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.zenravel.client.android.mobyk.utils.ApplicationUtils;
import com.zenravel.mobyk.R;

/**
 * <b>Description: </b>
 * <p>Fonction utilitaire pour afficher des notifications dans la barre d'état.</p>
 * <b>Usage: </b>
 * <p>Appeler la méthode displayTileNotification statique de la classe pour afficher une notification</p>
 */
public class TileNotification
{
    private static final String TAG = "TileNotification";

    /**
     * Entry point for callers that already hold the fields; a null or empty path leaves the launch
     * intent without a "path" extra, so the opened activity receives none.
     */
    public static void displayNotification(Context context, String title, String message, String path, int id, boolean withSound) {
        Log.d(TAG, "[displayTileNotification]");
        Intent intent = createNotificationIntent(context);
        if(path!=null && !path.isEmpty())
            intent.putExtra("path", path);
        displayNotification(context, title, message, id, intent, withSound);
    }

    /**
     * <b>Description: </b>
     * <p>Affiche une notification à partir du Bundle envoyé en extra de l'intent</p>
     *
     * @param context Context
     * @param intent Intent
     * @param id int
     */
    public static void displayTileNotification(Context context, Intent intent, int id, boolean withSound)
    {
        Log.d(TAG, "[displayTileNotification] from Intent");
        String path = intent.getStringExtra("path");
        Intent notifIntent = createNotificationIntent(context);
        String nid = intent.getStringExtra("nid");
        // A non-empty "nid" extra overrides the id argument, and a non-numeric value throws
        // NumberFormatException.
        if(nid != null && !nid.isEmpty())
            id = Integer.valueOf(nid);
        Log.d(TAG, "[displayTileNotification] path : " + path + " id:" + id);
        String title = intent.getStringExtra("title");
        String message = intent.getStringExtra("message");
        if(path!=null && !path.isEmpty())
            notifIntent.putExtra("path", path);

        displayNotification(context, title, message, id, notifIntent, withSound);
    }

    /**
     * Display a notification with a custom intent
     */
    private static void displayNotification(Context context,String title, String message, int id, Intent notifIntent, boolean withSound) {
        // The icon is chosen in three steps: the drawable named "notification_icon", else the
        // application icon, else the launcher mipmap, with 0 meaning "not found" at each step.
        int iconeId = ApplicationUtils.getDrawableRessources(context, "notification_icon");
        if(iconeId == 0)
            iconeId = context.getApplicationInfo().icon;

        // A null or empty title falls back to the string resource named "app_name", looked up by
        // name at runtime.
        if (title == null || title.isEmpty())
            title = context.getString(context.getResources().getIdentifier("app_name", "string", context.getPackageName()));
        if (iconeId == 0) {
            iconeId = R.mipmap.ic_launcher;
        }

        notifIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // A unique action makes each intent differ under Intent.filterEquals, so each notification
        // gets its own PendingIntent despite the shared request code 0, rather than
        // FLAG_UPDATE_CURRENT rewriting the extras of an earlier one.
        notifIntent.setAction(Long.toString(System.currentTimeMillis()));

        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notifIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setContentTitle(title)
                .setSmallIcon(iconeId)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentText(message)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL);

        mBuilder.setContentIntent(contentIntent);
        if(withSound) {
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            mBuilder.setSound(alarmSound);
        }
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A later notification posted with the same id replaces this one in the status bar.
        mNotificationManager.notify(id, mBuilder.build());
    }

    private static Intent createNotificationIntent(Context context) {
        // Resolves the launcher activity of this package, so tapping the notification reopens the
        // app at its entry screen.
        String className = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent().getClassName();
        Class<?> clazz = null;
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return new Intent(context.getApplicationContext(), clazz);
    }
}
