/*
 * Reads the entry uid, host uid and an optional path map for one shared entry from JSON; all three
 * keys must be present or a JSONException is thrown.
 */
package com.zenravel.client.android.mobyk.object.endpoint;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareEntry {

    private String hostUid;
    private String entryUid;
    private MapPath mapPath;

    public ShareEntry(JSONObject json) throws JSONException {
        this.entryUid = json.getString("entryUid");
        this.hostUid = json.getString("hostUid");

        // getString turns a JSON null into the text "null", so a null mapPath leaves the field
        // null; an array's text never equals it, so the array is parsed.
        if (!json.getString("mapPath").equalsIgnoreCase("null")) {
            this.mapPath = new MapPath(json.getJSONArray("mapPath"));
        }
    }

    public String getEntryUid() {
        return entryUid;
    }

    public void setEntryUid(String entryUid) {
        this.entryUid = entryUid;
    }

    public MapPath getMapPath() {
        return mapPath;
    }

    public void setMapPath(MapPath mapPath) {
        this.mapPath = mapPath;
    }

    public String getHostUid() {
        return hostUid;
    }

    public void setHostUid(String hostUid) {
        this.hostUid = hostUid;
    }
}
