/*
 * Immutable width and height pair, built either from floats or from the required "width" and
 * "height" JSON numbers.
 */
package com.zenravel.client.android.mobyk.object.commons;

import org.json.JSONException;
import org.json.JSONObject;

public class SizeVo {
    double mWidth;
    double mHeight;

    public SizeVo(float theWidth, float theHeight) {
        mWidth = theWidth;
        mHeight = theHeight;
    }
    public SizeVo(JSONObject json) throws JSONException {
        mWidth = json.getDouble("width");
        mHeight = json.getDouble("height");
    }

    public double getWidth() {
        return mWidth;
    }

    public double getHeight() {
        return mHeight;
    }
}
