package com.zenravel.plugin.drupal.vo;

import org.json.JSONObject;

/**
 * The JSON object the push service answers to a register or unregister call.
 */
public class DrupalPushResponse {

    private final JSONObject response;

    public DrupalPushResponse(JSONObject response) {
        this.response = response;
    }

    public JSONObject getResponse() {
        return response;
    }
}
