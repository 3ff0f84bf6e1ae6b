/*
 * Writes events and screen names to the debug log only and sends nothing anywhere; initTracker
 * ignores both of its arguments, so no setup is needed before use.
 */
package com.zenravel.client.android.mobyk.services.tracking.tracker;

import android.util.Log;

import com.zenravel.client.android.mobyk.services.tracking.ITracker;

public class FlurryTracker implements ITracker {

    private static final String TAG = "FlurryTracker";

    @Override
    public void initTracker(Object tracker, String id) {

    }

    @Override
    public void sendEvent(String category, String action, String label) {
        Log.d(TAG, "[sendEvent] category : " + category + ", action: " + action + ", label: " + label);
    }

    @Override
    public void sendScreen(String screen) {
        Log.d(TAG, "[sendScreen] screen : " + screen);
    }
}
