/*
 * Forwards tracking requests to analytics trackers on the IntentService worker thread. Each intent
 * names a tracker uid, which the application resolves into a tracker configuration and then into
 * an ITracker by key and provider. The intent's action then selects a single event, a batch of
 * events or a screen view. At every failed lookup the request is dropped with a warning, and an
 * unrecognised action is dropped without any log.
 */
package com.zenravel.client.android.mobyk.services.tracking;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zenravel.client.android.mobyk.activity.MobyKApplication;
import com.zenravel.client.android.mobyk.object.tracking.event.TrackerVo;

import java.util.ArrayList;

/**
 * Fait les appels aux trackers Analytics pour envoyer le tracking
 */
public class TrackingAnalyticsService extends IntentService {

    private final static String TAG = "TrackingAnalyticsServic";
    public static final String ACTION_SCREEN = "com.zenravel.client.android.mobyk.services.tracking.SCREEN";
    public static final String ACTION_EVENT = "com.zenravel.client.android.mobyk.services.tracking.EVENT";
    public static final String COLLECTION_ACTION_EVENT = "com.zenravel.client.android.mobyk.services.tracking.collection.EVENT";

    /**
     * Extras read by processIntent: the tracker uid is always needed. Category, action and label
     * go with event actions, the screen tag with screen actions, and the bundle list with
     * collection events.
     */
    public static final String TRACKER_UID = "com.zenravel.client.android.mobyk.services.tracking.TRACKER_UID";
    public static final String EXTRA_SCREEN_TAG = "com.zenravel.client.android.mobyk.services.tracking.SCREEN_TAG";
    public static final String EXTRA_CATEGORY = "com.zenravel.client.android.mobyk.services.tracking.CATEGORY";
    public static final String EXTRA_ACTION = "com.zenravel.client.android.mobyk.services.tracking.ACTION";
    public static final String EXTRA_LABEL = "com.zenravel.client.android.mobyk.services.tracking.LABEL";
    public static final String EXTRA_CUSTOM = "com.zenravel.client.android.mobyk.services.tracking.CUSTOM";
    public static final String EXTRA_BUNDLE = "com.zenravel.client.android.mobyk.services.tracking.BUNDLE";

    public TrackingAnalyticsService() {
        super("TrackingAnalyticsService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent carries no action or extras, so it is skipped.
        if (intent != null) {
            processIntent(intent);
        }
    }

    private void processIntent(Intent intent) {
        final String action = intent.getAction();
        // The tracker registry lives on the application object, so tracking only happens when it
        // is a MobyKApplication.
        if (getApplication() instanceof MobyKApplication) {
            TrackerVo trackerVo = ((MobyKApplication) getApplication()).findTracker(intent.getStringExtra(TRACKER_UID));
            if (trackerVo != null) {
                // Two lookups: the uid gives the stored configuration, whose key and provider
                // select the live tracker instance.
                ITracker tracker = ((MobyKApplication) getApplication()).getTracker(trackerVo.getKey(),trackerVo.getProvider());
                if (tracker != null) {
                    if (ACTION_EVENT.equals(action)) {
                        String category = intent.getStringExtra(EXTRA_CATEGORY);
                        String actionP = intent.getStringExtra(EXTRA_ACTION);
                        String label = intent.getStringExtra(EXTRA_LABEL);
                        tracker.sendEvent(category, actionP, label);
                    } else if (COLLECTION_ACTION_EVENT.equals(action)) {
                        // Each bundle in the list carries its own category, action and label under
                        // the same keys as a single event, and they are sent in list order to the
                        // same tracker.
                        ArrayList<Bundle> bundles = intent.getExtras().getParcelableArrayList(EXTRA_BUNDLE);
                        for (Bundle item : bundles) {
                            String category = item.getString(EXTRA_CATEGORY);
                            String actionP = item.getString(EXTRA_ACTION);
                            String label = item.getString(EXTRA_LABEL);
                            tracker.sendEvent(category, actionP, label);
                        }
                    } else if (ACTION_SCREEN.equals(action)) {
                        tracker.sendScreen(intent.getStringExtra(EXTRA_SCREEN_TAG));
                    }
                } else {
                    Log.w(TAG, "Tracker not found, ignore tracking");
                }
            } else {
                Log.w(TAG, "Tracker not configured, ignore tracking");
            }
        } else {
            Log.w(TAG, "Application is not instance of MobyKApplication, ignore tracking");
        }
    }
}
