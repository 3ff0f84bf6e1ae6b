/*
 * Wraps a resort's mobile key settings as a JSON object and also keeps them as a string, the only
 * field exposed to Gson. After the object is rebuilt from that string alone, mSettings is null.
 * Every getter then re-parses the string on first use and caches the result in mSettings. Values
 * are read two levels deep, first a named section and then a parameter inside it.
 */
package com.telnodex.profile.model.impl;

import android.util.Log;

import com.telnodex.ana.model.IMobileKeySettings;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileKeySettings implements IMobileKeySettings {

    private static final String TAG = "MobileKeySettings";

    /**
     * Keeps the settings as text because only this field carries Expose and SerializedName, so it
     * is the form Gson writes and reads.
     */
    @SerializedName("savedString")
    @Expose
    String mSavedString;
    /**
     * Parsed form of the settings; it can be null and is then rebuilt lazily from mSavedString.
     */
    JSONObject mSettings;

    /**
     * A null JSONObject leaves both fields null; otherwise the string copy is taken now, so later
     * changes to the passed object do not reach mSavedString.
     */
    public MobileKeySettings( JSONObject settings ) {
        mSettings = settings;
        if ( mSettings != null ) {
            mSavedString = settings.toString();
        }
    }

    /**
     * Takes the source's description as the parsed form and derives the string from it; a null
     * description leaves both fields null.
     */
    public MobileKeySettings( IMobileKeySettings values ) {
        mSettings = values.getDescription();
        if ( mSettings != null ) {
            mSavedString = mSettings.toString();
        }
    }

    /**
     * Reads settings[jsonKey][parameter] as a long. For example, with saved settings
     * {"lock":{"timeout":30}}, the call with "lock" and "timeout" returns 30. A missing section or
     * parameter, or a value that cannot be read as a long, throws JSONException to the caller
     * instead of returning a default.
     */
    @Override
    public long getLongValue( String jsonKey, String parameter ) throws JSONException {
        if ( mSettings == null ) {
            mSettings = new JSONObject( mSavedString );
        }
        JSONObject item = mSettings.getJSONObject( jsonKey );
        return item.getLong( parameter );
    }

    /**
     * Same two-level lookup as getLongValue, but the value is read as a string; lookup failures
     * are thrown as JSONException.
     */
    @Override
    public String getStringValue( String jsonKey, String parameter ) throws JSONException {
        if ( mSettings == null ) {
            mSettings = new JSONObject( mSavedString );
        }
        JSONObject item = mSettings.getJSONObject( jsonKey );
        return item.getString( parameter );
    }

    /**
     * Unlike the value getters, a failed parse is logged and swallowed here, so the caller gets
     * null instead of an exception. The next call will try to parse again.
     */
    @Override
    public JSONObject getDescription() {
        if ( mSettings == null ) {
            try {
                mSettings = new JSONObject( mSavedString );
            } catch ( JSONException e ) {
                Log.e( TAG, e.getMessage(), e );
                mSettings = null;
            }
        }
        return mSettings;
    }
}
