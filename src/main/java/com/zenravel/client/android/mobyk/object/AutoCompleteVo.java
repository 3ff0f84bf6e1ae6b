package com.zenravel.client.android.mobyk.object;

import org.json.JSONObject;

/**
 * Autocomplete settings of a search box ("autocomplete"). The keys can't be derived from the
 * code; they are chosen here: {"enabled":bool, "fieldId":int} (the entity field searched).
 */
public class AutoCompleteVo {
    private final boolean enabled;
    private final int fieldId;

    public AutoCompleteVo(JSONObject json) {
        enabled = json.optBoolean("enabled", false);
        fieldId = json.optInt("fieldId", 0);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getFieldId() {
        return fieldId;
    }
}
