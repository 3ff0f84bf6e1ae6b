/*
 * Describes a plain rectangle element. All parsing is left to the parent constructor, and the only
 * added behaviour is reporting ElementType.RECT.
 */
package com.zenravel.client.android.mobyk.object.elements;

import android.annotation.SuppressLint;

import com.zenravel.client.android.mobyk.enums.ElementType;
import com.zenravel.client.android.mobyk.exception.MobyKException;

import org.json.JSONObject;

/**
 * This turns off the Android lint check that asks Parcelable classes for a CREATOR field; this
 * class declares none.
 */
@SuppressLint("ParcelCreator")
public class RectElementVo extends ElementVo
{

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Constructor
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public RectElementVo(JSONObject elementJSON) throws MobyKException
    {
        super(elementJSON);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Override getters
    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public ElementType getType()
    {
        return ElementType.RECT;
    }
}
