/*
 * Sends events and screen views to a Google Analytics Tracker that is passed in through
 * initTracker. Call initTracker first: until then, or if it was given null, each send call only
 * logs a warning and drops the hit.
 */
package com.zenravel.client.android.mobyk.services.tracking.tracker;

import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zenravel.client.android.mobyk.services.tracking.ITracker;

public class GATracker implements ITracker {

    private Tracker tracker = null;
    private String id;
    private static final String TAG = "GATracker";

    @Override
    public void initTracker(Object tracker, String id) {
        Log.d(TAG, "[initTracker]");
        this.id = id;
        // The cast throws ClassCastException if the object is not an analytics Tracker.
        this.tracker = (Tracker) tracker;
    }

    @Override
    public void sendEvent(String category, String action, String label) {
        Log.d(TAG, "[sendEvent] id:" + id + ", category : " + category + ", action: " + action + ", label: " + label);
        if (this.tracker != null) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .build());
        } else {
            Log.w(TAG, "Tracker is null, event not reported");
        }
    }

    @Override
    public void sendScreen(String screen) {
        Log.d(TAG, "[sendScreen] screen : " + screen);

        if (this.tracker != null) {
            // The screen name is set on the tracker before the view hit is built, so the hit
            // carries it, and it stays set on the tracker for later hits.
            tracker.setScreenName(screen);
            tracker.send(new HitBuilders.AppViewBuilder().build());
        } else {
            Log.w(TAG, "Tracker is null, screen not reported");
        }
    }
}
