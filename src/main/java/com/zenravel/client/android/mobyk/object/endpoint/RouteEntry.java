package com.zenravel.client.android.mobyk.object.endpoint;

import android.util.Log;

import com.zenravel.client.android.mobyk.exception.MobyKException;
import com.zenravel.client.android.mobyk.object.action.event.MacroScriptVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Route entry of the endpoint configuration.
 */
public class RouteEntry {

    // *******************************
    // Static Constants
    // *******************************

    // debugging tag for the class
    private static final String TAG = "RouteEntry";

    // *******************************
    // Attributes
    // *******************************
    private String uid;
    private String pattern;
    private MapPath mapPath;
    private String name;
    private List<String> hosts_uid;
    private List<MacroScriptVo> scriptsVo;

    /**
     * Failures are only logged. Fields read before the failing key keep their values and later
     * ones stay null. For example, a missing "label" leaves name and scriptsVo null. A missing uid
     * leaves getUid null. getMacroScripts is non-null only when every key was read, which
     * EndpointVo checks before registering the entry.
     */
    public RouteEntry(JSONObject json) {
        try {
            // Created first so getHostsUid is non-null even when parsing fails.
            hosts_uid = new ArrayList<String>();

            this.uid = json.getString("uid");
            this.pattern = json.getString("pattern");

            // if map path exists load path maps
            if (!json.isNull("mapPath")) {
                this.mapPath = new MapPath(
                        json.getJSONArray("mapPath"));
            }

            this.name = json.getString("label");

            // getJSONArray throws instead of returning null when host_id is absent, so no macros
            // are loaded in that case.
            JSONArray arrayUids = json.getJSONArray("host_id");
            if (arrayUids != null) {
                for (int i = 0; i < arrayUids.length(); i++) {
                    hosts_uid.add(arrayUids.getString(i));
                }
            }

            this.scriptsVo = MacroScriptVo
                    .generateTriggetEventList(json
                            .getJSONArray("macros"));
        } catch (MobyKException | JSONException e) {
            Log.d(TAG, "[RouteEntry] failed to build RouteEntry", e);
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String label) {
        this.name = label;
    }

    public String getUid() {
        return uid;
    }

    public List<String> getHostsUid() {
        return hosts_uid;
    }

    public String getPattern() {
        return pattern;
    }

    public MapPath getMapPath() {
        return mapPath;
    }

    public List<MacroScriptVo> getMacroScripts() {
        return scriptsVo;
    }
}
