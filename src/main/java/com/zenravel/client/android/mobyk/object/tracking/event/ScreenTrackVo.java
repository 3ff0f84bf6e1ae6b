/*
 * Reads a screen tracking entry from JSON: uid, name, alias and tracker uids. Each is taken only
 * when its key is present and not JSON null, so the field stays null otherwise. getLabel returns
 * the name and getModuleUid returns the uid.
 */
package com.zenravel.client.android.mobyk.object.tracking.event;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScreenTrackVo {

    private String uid;
    private String name;
    private String alias;
    private List<String> trackersUid;

    public ScreenTrackVo(JSONObject track) throws JSONException {

        if(!track.isNull("uid")){
            this.uid = track.getString("uid");
        }
        if(!track.isNull("name")){
            this.name = track.getString("name");
        }
        if(!track.isNull("alias")){
            this.alias = track.getString("alias");
        }

        // trackersUid stays null when the key is missing or null, and becomes an empty list for an
        // empty array.
        if(!track.isNull("trackersUid")){
            this.trackersUid = new ArrayList<String>();
            JSONArray trackersJson =  track.getJSONArray("trackersUid");
            for(int i=0; i<trackersJson.length(); i++){
                // Elements are stringified with toString, so numbers become their decimal text.
                this.trackersUid.add(trackersJson.get(i).toString());
            }
        }
    }

    public String getLabel() {
        return this.name;
    }

    public String getModuleUid() {
        return this.uid;
    }

    public List<String> getTrackers() {
        return this.trackersUid;
    }

    public String getAlias() { return this.alias; }

}
