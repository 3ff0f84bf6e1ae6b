/*
 * Wraps a JSON object whose response member holds a status and a result, and reads the outcome
 * from it.
 */
package com.zenravel.client.android.mobyk.object;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestResultVo {
    private static final String TAG = "RequestResultVo";
    JSONObject json;

    public RequestResultVo(JSONObject json){
        this.json = json;
    }

    /**
     * Success only when response.status exists and equals 0; a missing key or a status that cannot
     * be read as an int gives false.
     */
    public boolean isSuccess() {
        boolean result = false;
        try {
            if (json.has("response") && json.getJSONObject("response").has("status")) {
                if (json.getJSONObject("response").getInt("status") == 0) {
                    result = true;
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "[isSuccess] failed to get response status, json : " + json);
        }
        return result;
    }

    public Object getResult() {
        try {
            if (json.has("response")) {
                // A response without a result key throws JSONException, which is logged and gives
                // null.
                return json.getJSONObject("response").get("result");
            }
        } catch (JSONException e) {
            Log.e(TAG, "[getResult] failed to get response result, json : " + json);
        }
        return null;
    }

}
