/*
 * A subtype of EventTrackVo that adds nothing: its constructor hands the JSON straight to the
 * parent parser.
 */
package com.zenravel.client.android.mobyk.object.tracking.event;

import org.json.JSONException;
import org.json.JSONObject;

public class ElementTrackVo extends EventTrackVo {
    public ElementTrackVo(JSONObject tracking) throws JSONException {
        super(tracking);
    }
}
