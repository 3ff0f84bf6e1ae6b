/*
 * Holds key-value settings read once from the raw resource named "app" in Java properties format,
 * behind one lazily created instance. loadRawProperties must run before any getter; until then the
 * getters fail on the unset properties field.
 */
package com.zenravel.client.android.mobyk.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class RawFileProperties {

    private static final String TAG = "RawFileProperties";
    private Properties properties;
    private static RawFileProperties instance = null;
    
    public static RawFileProperties getInstance() {
        if (instance == null)
            instance = new RawFileProperties();
        return instance;
    }

    public boolean isInit() {
    	return properties != null;
    }
    
    public void loadRawProperties(Context activity) {
        // A second load is refused with IllegalStateException, so the settings stay as first read.
        if (properties != null)
            throw new IllegalStateException("Properties already loaded, must be load one time");
            
        try {
            int id = activity.getResources().getIdentifier("app", "raw", activity.getPackageName());
            InputStream rawResource = activity.getResources().openRawResource(id);
            try {
                // The field is assigned before loading. An I/O error mid-read therefore leaves it
                // set, and isInit reports true with whatever was parsed.
                properties = new Properties();
                properties.load(rawResource);
            } finally {
                rawResource.close();
            }
        } catch (Resources.NotFoundException e) {
            // A missing resource is only printed; properties stays null and isInit stays false.
            System.err.println("Did not find raw resource: " + e);
        } catch (IOException e) {
            System.err.println("Failed to open microlog property file");
        }
    }    

    public int getIntProperties(String propertiesName) {
        // Missing keys count as "0", while a non-numeric value throws NumberFormatException.
        return Integer.valueOf(properties.getProperty(propertiesName, "0"));
    }

    public String getProperties(String propertiesName) {
        return properties.getProperty(propertiesName, "");
    }

    public JSONObject getJsonProperties(String propertiesName) {
        JSONObject result = null;
        try {
            // Missing keys give an empty object, while malformed JSON gives null.
            String propertiesStr = properties.getProperty(propertiesName, "{}");
            result = new JSONObject(propertiesStr);
        } catch (JSONException e) {
            Log.e(TAG, "Failed to build JSON", e);
            e.printStackTrace();
        }
        return result;
    }
    
}
