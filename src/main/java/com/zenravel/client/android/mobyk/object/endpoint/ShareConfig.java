/*
 * Reads optional store ids, application name and Facebook token from a share configuration JSON;
 * each field stays null when its key is absent, and the setters let callers overwrite any of them.
 */
package com.zenravel.client.android.mobyk.object.endpoint;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareConfig {

    private String androidStoreId;
    /**
     * Typed Object because the constructor stores a Long parsed from text, while the setter
     * accepts any value.
     */
    private Object iosStoreId;
    private String fbAppToken;
    private String appName;

    public ShareConfig(JSONObject json) throws JSONException {
        if (json.has("store")) {
            JSONObject jsonStore = json.getJSONObject("store");

            // isNull is true both for a missing key and for a JSON null.
            if (!jsonStore.isNull("android")) {
                this.androidStoreId = jsonStore.getString("android");
            }

            if (!jsonStore.isNull("ios")) {
                String ios = jsonStore.getString("ios");
                // An empty string leaves iosStoreId null; "123456" becomes Long 123456, and
                // non-numeric text makes Long.valueOf throw NumberFormatException.
                if (ios != null && ios.length() > 0) {
                    this.iosStoreId = Long.valueOf(ios);
                }
            }
        }

        if (json.has("application_name")) {
            this.appName = json.getString("application_name");
        }

        // if exists
        if (json.has("facebook_token")) {
            this.fbAppToken = json.getString("facebook_token");
        }
    }

    public String getAndroidStoreId() {
        return androidStoreId;
    }

    public void setAndroidStoreId(String androidStoreId) {
        this.androidStoreId = androidStoreId;
    }

    public Object getIosStoreId() {
        return iosStoreId;
    }

    public void setIosStoreId(Object iosStoreId) {
        this.iosStoreId = iosStoreId;
    }

    public String getFbAppToken() {
        return fbAppToken;
    }

    public void setFbAppToken(String fbAppToken) {
        this.fbAppToken = fbAppToken;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }
}
