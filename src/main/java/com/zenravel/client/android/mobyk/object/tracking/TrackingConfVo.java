/*
 * Holds the tracking configuration's event and screen lists, both parsed from one JSON object by
 * TrackingHelper at construction and replaceable later through the setters.
 */
package com.zenravel.client.android.mobyk.object.tracking;

import android.util.Log;

import com.zenravel.client.android.mobyk.object.tracking.event.EventTrackVo;
import com.zenravel.client.android.mobyk.object.tracking.event.ScreenTrackVo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represent the Tracking configuration.
 *
 */
public class TrackingConfVo {

    private static final String TAG = "TrackingConfVo";

    private List<EventTrackVo> events;
    private List<ScreenTrackVo> screens;

    /**
     * Create a new object with a json literal.
     */
    public TrackingConfVo(final JSONObject json) {
        try {
            // If parsing events throws, screens is never parsed and both lists stay null; a
            // missing key also yields null rather than an empty list.
            this.events = TrackingHelper.parseJsonTrackingEvent(json);
            this.screens = TrackingHelper.parseJsonTrackingScreen(json);

        } catch (JSONException e) {
            // The failure is only logged, so the object is still built and callers must handle
            // null lists.
            Log.e(TAG, "[TrackingConfVo] failed to read json", e);

        }
    }


    public List<EventTrackVo> getEvents() {
        return events;
    }


    public void setEvents(List<EventTrackVo> trackEvents) {
        this.events = trackEvents;
    }


    public List<ScreenTrackVo> getScreens() {
        return screens;
    }


    public void setScreens(List<ScreenTrackVo> screens) {
        this.screens = screens;
    }


}
