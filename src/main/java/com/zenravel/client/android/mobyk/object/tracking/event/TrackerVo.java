package com.zenravel.client.android.mobyk.object.tracking.event;

import com.zenravel.client.android.mobyk.enums.TrackerProvider;

import org.json.JSONObject;

/**
 * One analytics tracker of the tracking configuration ("tracker"). The keys can't be derived
 * from the code; they are chosen here: {"uid", "key" (the provider's tracking id), "provider"
 * (a TrackerProvider name, any case; unknown gives null)}.
 */
public class TrackerVo {
    private final String uid;
    private final String key;
    private TrackerProvider provider;

    public TrackerVo(JSONObject json) {
        uid = json.optString("uid", null);
        key = json.optString("key", null);
        String name = json.optString("provider", "");
        for (TrackerProvider value : TrackerProvider.values()) {
            if (value.name().equalsIgnoreCase(name)) {
                provider = value;
            }
        }
    }

    public String getUid() {
        return uid;
    }

    public String getKey() {
        return key;
    }

    public TrackerProvider getProvider() {
        return provider;
    }
}
