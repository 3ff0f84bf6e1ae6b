/*
 * Describes a search box, an input field that can carry autocomplete settings. The settings are
 * parsed from the JSON only when first asked for, then cached. getAutoCompleteIsEnabled builds on
 * that getter, so callers can query the flag without handling null.
 */
package com.zenravel.client.android.mobyk.object.elements;

import android.util.Log;

import com.zenravel.client.android.mobyk.enums.ElementType;
import com.zenravel.client.android.mobyk.exception.MobyKException;
import com.zenravel.client.android.mobyk.object.AutoCompleteVo;
import com.zenravel.client.android.mobyk.object.elements.form.InputFieldElementVo;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchBoxElementVo extends InputFieldElementVo
{
    private static final String TAG = SearchBoxElementVo.class.getSimpleName();

    /**
     * Package-private lazy cache, filled on the first getAutoComplete call that finds data.
     */
    AutoCompleteVo autoComplete;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Constructor
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public SearchBoxElementVo(JSONObject elementJSON) throws MobyKException
    {
        super(elementJSON);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Override getters
    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public ElementType getType()
    {
        return ElementType.SEARCHBOX;
    }

    /**
     * Get autocomplete object
     *
     * @return autocomplete
     */
    public AutoCompleteVo getAutoComplete()
    {
        // Parsing happens once and the result is reused. When there is no autocomplete data, the
        // field stays null and each call tries the JSON again.
        if(autoComplete == null)
        {
            try
            {
                // The fixed key "element" is read here, not typeName as in the other accessors.
                // isNull covers both a missing key and a JSON null.
                if(!elementJSON.getJSONObject("element").isNull("autocomplete"))
                {
                    JSONObject json = elementJSON.getJSONObject("element").getJSONObject("autocomplete");
                    autoComplete = new AutoCompleteVo(json);
                }
            }
            catch(JSONException e)
            {
                Log.e(TAG, "[getAutoComplete] failed to get autocomplete", e);
            }
        }
        return autoComplete;
    }

    /**
     * Get if autocomplete is activated
     *
     * @return true if autocomplete is enable
     */
    public boolean getAutoCompleteIsEnabled()
    {
        // The second getAutoComplete call returns the cached object. A missing autocomplete entry
        // gives false instead of a NullPointerException.
        return getAutoComplete() != null && getAutoComplete().isEnabled();
    }
}
