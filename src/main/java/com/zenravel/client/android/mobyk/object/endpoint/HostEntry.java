/*
 * Holds one host's uid and url read from JSON; both keys are required, so a missing one throws
 * JSONException, and only the url can be changed afterwards.
 */
package com.zenravel.client.android.mobyk.object.endpoint;

import org.json.JSONException;
import org.json.JSONObject;

public class HostEntry {

    private String mUid;
    private String mUrl;

    public HostEntry(JSONObject json) throws JSONException {
        mUid = json.getString("uid");
        mUrl = json.getString("url");
    }

    public String getUid() {
        return mUid;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }
}
