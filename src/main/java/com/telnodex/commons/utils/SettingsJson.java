/*
 * Reads settings from an org.json JSONObject, which SettingsFactory builds from a raw resource.
 * Every getter resolves a slash-separated path with getPreference, then checks the type of the
 * value it found and either converts it or throws a SakErrorException. Nested objects are wrapped
 * in new SettingsJson instances that share the same JSON tree.
 */
package com.telnodex.commons.utils;

import com.telnodex.commons.exception.CommonsErrorCode;
import com.telnodex.commons.exception.SakErrorException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json implementation of ISettings
 */
public class SettingsJson implements ISettings {

    /**
     * Root of this view. Sub-settings hold references to nested objects inside it, not copies.
     */
    private JSONObject mPrefs;

    public SettingsJson(JSONObject jsonObject) {
        mPrefs = jsonObject;
    }

    /**
     * Get the wanted value designed by the preference name under the the path format
     * namepref1/namepref2/namepref3
     * @param prefName name of the value to get
     * @return Object found
     * @throws SakErrorException if a problem occured
     */
    private Object getPreference(String prefName) throws SakErrorException {
        // Example: "logger/allowPrivateLog" splits into "logger" and then "allowPrivateLog". The
        // first segment must name a JSONObject, which is then searched for the second.
        String[] prefs = prefName.split("/");
        Object result = mPrefs;

        try {
            for (String pref : prefs) {
                // A value that is not a JSONObject cannot hold further segments, so a path that
                // continues past a leaf or an array fails here.
                if (result instanceof JSONObject) {
                    result = ((JSONObject) result).get(pref);
                } else {
                    throw CommonsErrorCode.generateSettingsException("Unknow preference : " + prefName);
                }
            }
        } catch (JSONException e) {
            // A missing key makes JSONObject.get throw JSONException, which is turned into the
            // same "Unknow preference" settings error.
            e.printStackTrace();
            throw CommonsErrorCode.generateSettingsException("Unknow preference : " + prefName);
        }
        return result;
    }

    @Override
    public String getStringPreference(String prefName) throws SakErrorException {

        Object result = getPreference(prefName);

        String prefValue;
        // A JSON null maps to a Java null string. Numbers, booleans and objects are rejected
        // rather than converted.
        if (result == JSONObject.NULL) {
            prefValue = null;
        } else if (result == null || result instanceof String) {
            prefValue = (String) result;
        } else {
            throw CommonsErrorCode.generateSettingsException(prefName + "isn't a string value");
        }

        return prefValue;
    }

    @Override
    public boolean getBooleanPreference(String prefName) throws SakErrorException {
        Object result = getPreference(prefName);

        boolean prefValue;
        // A JSON null reads as false. A string such as "true" is rejected, because only Boolean
        // values pass.
        if (result == JSONObject.NULL) {
            prefValue = false;
        } else if (result == null || result instanceof Boolean) {
            prefValue = (Boolean) result;
        } else {
            throw CommonsErrorCode.generateSettingsException(prefName + "isn't a boolean value");
        }

        return prefValue;
    }

    @Override
    public ISettings getSubPreference(String prefName) throws SakErrorException {
        Object result = getPreference(prefName);
        // Arrays and leaf values are rejected, because only an object can become nested settings.
        if (result instanceof JSONObject) {
            return generateSettingsJson((JSONObject) result);
        } else {
            throw CommonsErrorCode.generateSettingsException(prefName + " is not a Subpreference");
        }
    }

    @Override
    public List<Integer> getIntegers(String prefName) throws SakErrorException {
        Object result = getPreference(prefName);
        List<Integer> listSettings;
        if (result instanceof JSONArray) {
            listSettings = new ArrayList<>();

            // An empty array gives an empty list. getInt coerces each element, and any element it
            // cannot read as an int aborts the whole call.
            for (int i = 0; i < ((JSONArray) result).length(); i++) {

                try {
                    listSettings.add(((JSONArray) result).getInt(i));
                } catch (JSONException e) {
                    throw CommonsErrorCode.generateSettingsException("A problem occure in " + prefName, e);
                }
            }
        } else {
            throw CommonsErrorCode.generateSettingsException(prefName + " is not a Subspreference");
        }

        return listSettings;
    }

    @Override
    public List<ISettings> getSubsPreference(String prefName) throws SakErrorException {
        Object result = getPreference(prefName);
        List<ISettings> listSettings;
        if (result instanceof JSONArray) {
            listSettings = new ArrayList<>();

            for (int i = 0; i < ((JSONArray) result).length(); i++) {

                try {
                    // Each element must be an object. getJSONObject throws on anything else, and
                    // that exception is rethrown as a settings error naming the path.
                    listSettings.add(generateSettingsJson(((JSONArray) result).getJSONObject(i)));
                } catch (JSONException e) {
                    throw CommonsErrorCode.generateSettingsException("A problem occure in " + prefName, e);
                }
            }
        } else {
            throw CommonsErrorCode.generateSettingsException(prefName + " is not a Subspreference");
        }
        return listSettings;
    }

    private SettingsJson generateSettingsJson(JSONObject jsonObject) {
        return new SettingsJson(jsonObject);
    }
}
