/*
 * Keeps per-provider mobile key settings as a JSONObject, plus a text copy in mSavedString that
 * Gson can carry. When Gson rebuilds the object, mSettings is null until a value getter parses
 * mSavedString back into JSON.
 */
package com.telnodex.ana.model.impl;

import com.telnodex.ana.model.IMobileKeySettings;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileKeySettingsJson implements IMobileKeySettings {

    @Expose
    @SerializedName("savedString")
    String mSavedString;

    JSONObject mSettings;


    public MobileKeySettingsJson(JSONObject settings) {
        mSettings = settings;
        if(settings != null){
            mSavedString = settings.toString();
        }
    }

    @Override
    public long getLongValue(String providerName, String parameter) throws JSONException {
        // Lazy rebuild from the saved text. Lookup expects {provider: {parameter: value}}; with
        // {"p":{"t":30}}, getLongValue("p","t") returns 30. A missing provider or key throws
        // JSONException.
        if(mSettings == null){
            mSettings = new JSONObject(mSavedString);
        }

        return mSettings.getJSONObject(providerName).getLong(parameter);
    }

    @Override
    public String getStringValue(String providerName, String parameter) throws JSONException {
        if(mSettings == null){
            mSettings = new JSONObject(mSavedString);
        }
        return mSettings.getJSONObject(providerName).getString(parameter);
    }

    @Override
    public JSONObject getDescription(){
        // Returns null if no value getter has run since deserialization, because only those
        // getters rebuild mSettings.
        return mSettings;
    }
}
