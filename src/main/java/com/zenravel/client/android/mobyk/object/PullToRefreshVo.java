package com.zenravel.client.android.mobyk.object;

import org.json.JSONObject;

/** Pull-to-refresh of a body module ("pullToRefresh"; key chosen here: {"enabled":bool}). */
public class PullToRefreshVo {
    private final boolean enabled;

    public PullToRefreshVo(JSONObject json) {
        enabled = json.optBoolean("enabled", false);
    }

    public boolean isEnabled() {
        return enabled;
    }
}
