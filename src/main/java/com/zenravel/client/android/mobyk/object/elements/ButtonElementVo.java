/*
 * Button element that reports its type as BUTTON and reads whether its title text is shown from
 * its type-specific JSON block.
 */
package com.zenravel.client.android.mobyk.object.elements;

import android.util.Log;

import com.zenravel.client.android.mobyk.enums.ElementType;
import com.zenravel.client.android.mobyk.exception.MobyKException;

import org.json.JSONException;
import org.json.JSONObject;

public class ButtonElementVo extends ElementVo {
    private final static String TAG = "ButtonElementVo";

    public ButtonElementVo(JSONObject theElementJSON) throws MobyKException {
        super(theElementJSON);
    }

    @Override
    public ElementType getType() {
        return ElementType.BUTTON;
    }

    /**
     * Reads "textEnabled" from the sub-object keyed by typeName. A missing block, a missing key or
     * a non-boolean value is logged and treated as false.
     */
    public boolean titleIsEnabled() {
        try {
            return elementJSON.getJSONObject(typeName).getBoolean("textEnabled");
        } catch (JSONException e) {
            Log.e(TAG, "[titleIsEnabled] failed to get textEnabled", e);
        }
        return false;
    }
}
