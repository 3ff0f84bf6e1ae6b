/*
 * Describes an image element built from JSON by the parent. It then uses the label path when no
 * value path was given, and parses an optional requiredMessagePath from the typeName object. A
 * JSON error at that stage becomes a MobyKException, so construction fails instead of producing a
 * partly built element.
 */
package com.zenravel.client.android.mobyk.object.elements;

import com.zenravel.client.android.mobyk.enums.ElementType;
import com.zenravel.client.android.mobyk.exception.MobyKException;
import com.zenravel.client.android.mobyk.object.path.ContentPathVo;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageElementVo extends ElementVo
{
    private static final String TAG = ImageElementVo.class.getSimpleName();
    /**
     * Stays null unless the typeName object has a requiredMessagePath entry.
     */
    protected ContentPathVo requiredMessagePath = null;
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Constructors
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public ImageElementVo(JSONObject elementJSON) throws MobyKException
    {
        super(elementJSON);

        try
        {
            // S'il n'y a pas de valuePath, on prend le labelPath
            if(valuePath == null && labelPath != null)
            {
                valuePath = labelPath;
            }

            // getJSONObject(typeName) throws when that object is missing; the catch below turns
            // this into a MobyKException.
            if(elementJSON.getJSONObject(typeName).has("requiredMessagePath"))
            {
                requiredMessagePath = new ContentPathVo(elementJSON.getJSONObject(typeName).getJSONObject("requiredMessagePath"));
            }
        }
        catch(JSONException e)
        {
            throw new MobyKException(e.getMessage(), e);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Override getters
    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public ElementType getType()
    {
        return ElementType.IMAGE;
    }

    public ContentPathVo getRequiredMessagePath()
    {
        return requiredMessagePath;
    }
}
