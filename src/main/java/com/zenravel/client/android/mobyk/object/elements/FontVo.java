/*
 * Element font settings read from JSON: a size, an optional font name resolved to a Typeface
 * through FontUtils, and an optional color parsed into an Android color int.
 */
package com.zenravel.client.android.mobyk.object.elements;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import com.zenravel.client.android.mobyk.utils.FontUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describe an element font
 */
public class FontVo {
    protected JSONObject mJson;
    String mName;
    Integer mColor;
    Integer mSize;

    public FontVo() {}

    public FontVo(JSONObject theJSON) throws JSONException {
        mJson = theJSON;
        resetValues();
    }

    /**
     * Needs the JSON constructor, since the no-argument constructor leaves mJson null. "size" is
     * required, and a size of 0 becomes 14. Name and color stay unchanged when missing or null.
     */
    public void resetValues() throws JSONException {
        mSize = mJson.getInt("size");
        if(mSize == 0)
            mSize = 14;
        if(mJson.isNull("name") == false)
            mName = mJson.getString("name");
        if(mJson.isNull("color") == false)
            mColor = Color.parseColor(mJson.getString("color"));
    }

    public String getName() {
        return mName;
    }

    public void setName(String theName) {
        mName = theName;
    }

    public Integer getColor() {
        return mColor;
    }

    public void setColor(Integer theColor) {
        mColor = theColor;
    }

    public Integer getSize() {
        return mSize;
    }

    public void setSize(Integer theSize) {
        mSize = theSize;
    }

    /**
     * Returns null when no font name is set, leaving the caller to choose a default.
     */
    public Typeface getMyFont(Context context) {
        if (mName != null)
            return FontUtils.getFont(context, mName);
        else
            return null;
    }
}
