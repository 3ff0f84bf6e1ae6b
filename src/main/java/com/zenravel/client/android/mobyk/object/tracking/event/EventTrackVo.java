/*
 * Builds an event tracking record from one JSON object: an optional source type and uid, three
 * ContentPathVo paths for category, action and label, and a list of tracker ids. The constructor
 * reads each part only when its key is present and not JSON null. Any absent part leaves its field
 * null, so each getter can return null. Only getters follow; the returned trackers list is the
 * field itself.
 */
package com.zenravel.client.android.mobyk.object.tracking.event;

import com.zenravel.client.android.mobyk.enums.SourceTrackingType;
import com.zenravel.client.android.mobyk.object.path.ContentPathVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventTrackVo {

    private ContentPathVo category;
    private ContentPathVo action;
    private ContentPathVo label;
    private List<String> trackers;
    private SourceTrackingType sourceType;
    private String sourceUid;

    public EventTrackVo(JSONObject tracking) throws JSONException {

        // isNull is true both for a missing key and for an explicit JSON null. A non-object value
        // makes getJSONObject throw JSONException out of the constructor.
        if(!tracking.isNull("sourceType")){
            JSONObject jsonSourceTrack = tracking.getJSONObject("sourceType");
            if(jsonSourceTrack.has("type")) {
                // valueOf throws IllegalArgumentException, not JSONException, when the string
                // matches no SourceTrackingType constant.
                this.sourceType =  SourceTrackingType.valueOf(jsonSourceTrack.getString("type"));
            }
            if(jsonSourceTrack.has("uid")) {
                this.sourceUid =  jsonSourceTrack.getString("uid");
            }
        }

        if(!tracking.isNull("categoryType")){
            this.category = new ContentPathVo(tracking.getJSONObject("categoryType"));
        }
        if(!tracking.isNull("actionType")){
            this.action = new ContentPathVo(tracking.getJSONObject("actionType"));
        }
        if(!tracking.isNull("labelType")){
            this.label = new ContentPathVo(tracking.getJSONObject("labelType"));
        }

        // A missing key leaves trackers null rather than empty, while an empty array gives an
        // empty list.
        if(!tracking.isNull("trackersUid")){
            this.trackers = new ArrayList<String>();
            JSONArray trackersJson =  tracking.getJSONArray("trackersUid");
            for(int i=0; i<trackersJson.length(); i++){
                // toString turns each element into a string, so a numeric id 12 is stored as "12".
                this.trackers.add(trackersJson.get(i).toString());
            }
        }

    }

    public SourceTrackingType getSourceType() {
        return sourceType;
    }

    public String getSourceUid() {
        return sourceUid;
    }

    public ContentPathVo getCategoryPath() {
        return category;
    }

    public ContentPathVo getActionPath() {
        return action;
    }

    public ContentPathVo getLabelPath() {
        return label;
    }

    public List<String> getTrackers() {
        return this.trackers;
    }

}
