package com.zenravel.appconnector.mobyt.customiser;

import org.json.JSONObject;

/**
 * Application hook that edits each mobyt (JSON) a connector builds, in place.
 */
public interface IMobytCustomiser {

    void mobytCustomiser(JSONObject mobyt);
}
