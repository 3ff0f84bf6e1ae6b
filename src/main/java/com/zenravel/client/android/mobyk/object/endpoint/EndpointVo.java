/*
 * Turns an endpoint configuration JSON into maps of hosts and routes plus optional share settings,
 * then answers lookups against them. The constructor reads the "hosts", "entries" and
 * "shareConfig" keys once, and each lookup afterwards only reads what it built. Routes are found
 * by exact uid, by pattern text ignoring case, or by matching a URI against each route pattern
 * whose brace placeholders are widened into a regex.
 */
package com.zenravel.client.android.mobyk.object.endpoint;

import android.net.Uri;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EndpointVo {

    private static final String TAG = "EndpointVo";

    // *******************************
    // Constants
    // *******************************
    public static final String CLEAN_PATTERN = "(\\{([^}]+)\\})";
    public static final String REPLACE_PATTERN = "[0-9-a-z]*";

    // *******************************
    // Attributes
    // *******************************
    private JSONObject json;
    /**
     * Keyed by the uid exactly as read, case included.
     */
    private HashMap<String, HostEntry> hosts;
    private HashMap<String, RouteEntry> routes;
    private ShareConfig shareConfig;

    public ShareConfig getShareConfig() {
        return shareConfig;
    }

    /**
     * Hosts and routes stay null when their key is absent, which is why every lookup checks for
     * null. A duplicate uid replaces the earlier entry; an entry that failed to build is skipped.
     */
    public EndpointVo(JSONObject json) throws JSONException {
        this.json = json;
        // load hosts & routes
        if (json.has("hosts")) {
            hosts = new HashMap<>();
            JSONArray arrayHosts = json.getJSONArray("hosts");
            for (int i = 0; i < arrayHosts.length(); i++) {
                JSONObject jsonHost = (JSONObject) arrayHosts.get(i);
                // Unlike routes, a host missing "uid" or "url" throws JSONException out of this
                // constructor, so no EndpointVo is made.
                HostEntry host = new HostEntry(jsonHost);
                hosts.put(host.getUid(), host);
            }
        }

        if (json.has("entries")) {
            routes = new HashMap<>();
            JSONArray arrayEntries = json.getJSONArray("entries");
            for (int i = 0; i < arrayEntries.length(); i++) {
                JSONObject jsonHost = (JSONObject) arrayEntries.get(i);
                RouteEntry uri = new RouteEntry(jsonHost);
                // The macros are read last: without them the entry failed to build and is left out.
                if (uri.getMacroScripts() != null)
                    routes.put(uri.getUid(), uri);
            }
        }

        if (json.has("shareConfig")) {
            shareConfig = new ShareConfig(json.getJSONObject("shareConfig"));
        }
    }

    /**
     * Scans every host comparing uids ignoring case, so "HOST1" finds a host stored as "host1",
     * which a plain key lookup would not.
     */
    public HostEntry getHostByUid(String hostId) {
        if (hosts != null) {
            for (HostEntry host : hosts.values()) {
                if (hostId.equalsIgnoreCase(host.getUid())) {
                    return host;
                }
            }
        }

        return null;
    }

    public RouteEntry getRouteByUid(String uid) {
        // Exact, case-sensitive key lookup, unlike getHostByUid.
        return routes != null && routes.containsKey(uid) ? routes.get(uid) : null;
    }

    public RouteEntry getRouteByHostUri(Uri uri) {
        RouteEntry result = null;

        if (routes != null) {
            for (Map.Entry<String, RouteEntry> route : routes.entrySet()) {
                // The rest of the pattern is still read as regex syntax, so a "." in it matches
                // any character.
                String pattern = route.getValue().getPattern().replaceAll(CLEAN_PATTERN, REPLACE_PATTERN);
                Log.d(TAG, "[getRouteByHostUri] host: " + uri.toString() + ", compare: " + pattern);
                // compile regex from pattern
                Pattern p = Pattern.compile(pattern);

                Matcher m = p.matcher(uri.toString());
                if (m.find()) {
                    result = route.getValue();
                    break;
                }
            }
        } else {
            Log.w(TAG, "[getRouteByHostUri] routes is null, uri: " + uri);
        }

        return result;
    }

    public RouteEntry getRouteByPattern(String pattern) {
        if (routes != null) {
            for (Map.Entry<String, RouteEntry> route : routes.entrySet()) {
                Log.d(TAG, "[getRouteByHostUri] pattern: " + pattern + ", compare: " + route.getValue().getPattern());
                // Compares the raw pattern text, braces included, without expanding placeholders.
                if (pattern.equalsIgnoreCase(route.getValue().getPattern())) {
                    return route.getValue();
                }
            }
        } else {
            Log.w(TAG, "[getRouteByHostUri] routes is null, pattern: " + pattern);
        }

        return null;
    }

    private String getPath(final Uri url, int take) {
        String result = "";

        if (url.getScheme().equalsIgnoreCase("http")) {
            List<String> path = url.getPathSegments();
            for (int i = 0; i < take; i++) {
                result += path.get(i) + "/";
            }
            result = result.substring(0, result.length() - 1);
        } else {
            result = url.toString().substring(url.toString().indexOf(":") + 3);
        }

        return result;
    }
}
