/*
 * Exposes a resort's mobile key settings as raw JSON. Both typed lookups are declared to throw
 * JSONException, so callers must handle a failed read.
 */
package com.telnodex.ana.model;

import org.json.JSONException;
import org.json.JSONObject;

public interface IMobileKeySettings {

    JSONObject getDescription();

    String getStringValue(String property, String key) throws JSONException;

    long getLongValue(String property, String key) throws JSONException;
}
