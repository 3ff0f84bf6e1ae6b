/*
 * Parses a gradient into parallel color and stop arrays of equal length, writes it back in a form
 * the constructor reads again, and can change every color's alpha in place.
 */
package com.zenravel.client.android.mobyk.object;

import android.graphics.Color;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A linear gradient background ("bgshade" of modules, "bgShade*" of elements, "shade" of view
 * operations). The JSON keys can't be derived from the code; they are chosen here:
 * {"orientation":degrees, "colors":["#RRGGBB",...], "locations":[0..1,...]}. Without locations
 * the colors are spread evenly.
 */
public class BGShadeVo {

    private final float orientation;
    private final int[] colors;
    private final float[] locations;

    public BGShadeVo(JSONObject json) throws JSONException {
        orientation = (float) json.optDouble("orientation", 0);
        // Colors are required: a missing array throws JSONException, and Color.parseColor throws
        // IllegalArgumentException on a string it can't read.
        JSONArray jsonColors = json.getJSONArray("colors");
        colors = new int[jsonColors.length()];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = Color.parseColor(jsonColors.getString(i));
        }
        JSONArray jsonLocations = json.optJSONArray("locations");
        locations = new float[colors.length];
        for (int i = 0; i < locations.length; i++) {
            // A stop missing from locations is spread evenly as i/(n-1): three colors with no
            // locations give 0, 0.5, 1, and with [0, 0.2] give 0, 0.2, 1; one color gives 0, which
            // avoids a division by zero; extra locations are ignored.
            locations[i] = jsonLocations != null && i < jsonLocations.length()
                    ? (float) jsonLocations.getDouble(i)
                    : (locations.length == 1 ? 0f : (float) i / (locations.length - 1));
        }
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("orientation", orientation);
            JSONArray jsonColors = new JSONArray();
            JSONArray jsonLocations = new JSONArray();
            for (int i = 0; i < colors.length; i++) {
                // Eight hex digits keep the alpha, e.g. opaque red is written "#FFFF0000".
                jsonColors.put(String.format("#%08X", colors[i]));
                jsonLocations.put(locations[i]);
            }
            json.put("colors", jsonColors);
            json.put("locations", jsonLocations);
        } catch (JSONException e) {
            // org.json's put throws only for a non-finite number, such as a NaN orientation or
            // location.
            throw new IllegalStateException(e);
        }
        return json;
    }

    public float getOrientation() {
        return orientation;
    }

    public int[] getColors() {
        return colors;
    }

    public float[] getLocations() {
        return locations;
    }

    /** Sets the alpha (0-255) of every color. */
    public void setAlpha(int alpha) {
        // Keeps each color's RGB and replaces only its alpha, e.g. 128 turns 0xFFFF0000 into
        // 0x80FF0000, in the same array that getColors returns.
        for (int i = 0; i < colors.length; i++) {
            colors[i] = Color.argb(alpha, Color.red(colors[i]), Color.green(colors[i]), Color.blue(colors[i]));
        }
    }
}
