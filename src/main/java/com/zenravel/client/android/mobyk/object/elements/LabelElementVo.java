/*
 * Describes a text label built from JSON by the parent. It reports ElementType.LABEL and maps the
 * numeric textAlign setting to an Android Gravity constant for horizontal alignment.
 */
package com.zenravel.client.android.mobyk.object.elements;

import android.util.Log;
import android.view.Gravity;

import com.zenravel.client.android.mobyk.enums.ElementType;
import com.zenravel.client.android.mobyk.exception.MobyKException;

import org.json.JSONException;
import org.json.JSONObject;

public class LabelElementVo extends ElementVo
{
    private static final String TAG = LabelElementVo.class.getSimpleName();

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Constructors
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public LabelElementVo(JSONObject elementJSON) throws MobyKException
    {
        super(elementJSON);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Override getters
    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public ElementType getType()
    {
        return ElementType.LABEL;
    }

    /**
     * @return horizontal align
     */
    public int getHAlign()
    {
        // START is the result when textAlign is absent, holds an unlisted number such as 3, or
        // cannot be read.
        int hAlign = Gravity.START;
        try
        {
            if(elementJSON.getJSONObject(typeName).has("textAlign"))
            {
                int align = elementJSON.getJSONObject(typeName).getInt("textAlign");
                // The mapping is 0 to CENTER, 1 to START and 2 to END, so 0 does not mean the
                // default START. For example textAlign 2 gives Gravity.END, while textAlign 0
                // centres the text.
                switch(align)
                {
                    case 0:
                    {
                        hAlign = Gravity.CENTER;
                        break;
                    }
                    case 1:
                    {
                        hAlign = Gravity.START;
                        break;
                    }
                    case 2:
                    {
                        hAlign = Gravity.END;
                        break;
                    }
                }
            }
        }
        catch(JSONException e)
        {
            Log.e(TAG, "[getHAlign] failed to get textAlign", e);
        }
        return hAlign;
    }
}
