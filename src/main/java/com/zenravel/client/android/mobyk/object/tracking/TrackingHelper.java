/*
 * Provides static parsers that turn the arrays in a configuration JSON into lists of tracker,
 * event and screen value objects. Each method returns null when its key is absent or JSON null.
 * Otherwise it returns one element per array entry, in order, each built from the object nested
 * under a wrapper key. Any malformed entry throws JSONException to the caller, and the partly
 * filled list is lost.
 */
package com.zenravel.client.android.mobyk.object.tracking;

import com.zenravel.client.android.mobyk.object.tracking.event.EventTrackVo;
import com.zenravel.client.android.mobyk.object.tracking.event.ScreenTrackVo;
import com.zenravel.client.android.mobyk.object.tracking.event.TrackerVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class for the tracking object model.
 *
 */
public class TrackingHelper {

    public static List<TrackerVo> parseJsonTrackers(JSONObject config) throws JSONException {
        List<TrackerVo> trackers = null;
        if (!config.isNull("trackers")) {
            trackers = new ArrayList<TrackerVo>();
            JSONArray jsonArray = config.getJSONArray("trackers");
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each entry must look like {"tracker":{...}}; an entry without the wrapper key,
                // or one that is not an object, throws.
                TrackerVo track = new TrackerVo(jsonArray.getJSONObject(i).getJSONObject("tracker"));
                trackers.add(track);
            }
        }
        return trackers;
    }

    public static List<EventTrackVo> parseJsonTrackingEvent(JSONObject config) throws JSONException {
        List<EventTrackVo> events = null;
        if (!config.isNull("events")) {
            events = new ArrayList<EventTrackVo>();
            JSONArray jsonArray = config.getJSONArray("events");
            for (int i = 0; i < jsonArray.length(); i++) {
                // Same shape as the trackers, with each entry wrapped as {"event":{...}}.
                EventTrackVo track = new EventTrackVo(jsonArray.getJSONObject(i).getJSONObject("event"));
                events.add(track);
            }
        }
        return events;
    }

    public static List<ScreenTrackVo> parseJsonTrackingScreen(JSONObject config) throws JSONException {
        List<ScreenTrackVo> events = null;

        if (!config.isNull("screens")) {
            events = new ArrayList<ScreenTrackVo>();
            JSONArray jsonArray = config.getJSONArray("screens");
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each entry is read from under the "screen" key; an empty array gives an empty
                // list, not null.
                ScreenTrackVo track = new ScreenTrackVo(jsonArray.getJSONObject(i).getJSONObject("screen"));
                events.add(track);
            }
        }
        return events;
    }
}
