package com.zenravel.client.android.mobyk.object.referentiels;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The referentiels of an application (reply of form/listAll, also saved as a file). The list key
 * can't be derived from the code; it is chosen here: {"refs":[{"ref":{...}},...]}, optionally
 * inside the platform's {"response":{"result":...}} wrapper. Each item is a ReferentielVo.
 */
public class ReferentielListVo {
    private final Map<Integer, ReferentielVo> referentiels = new HashMap<Integer, ReferentielVo>();

    public ReferentielListVo(JSONObject json) {
        JSONObject response = json.optJSONObject("response");
        if (response != null && response.optJSONObject("result") != null) {
            json = response.optJSONObject("result");
        }
        JSONArray refs = json.optJSONArray("refs");
        if (refs != null) {
            for (int i = 0; i < refs.length(); i++) {
                JSONObject item = refs.optJSONObject(i);
                if (item != null && item.has("ref")) {
                    ReferentielVo referentiel = new ReferentielVo(item);
                    referentiels.put(referentiel.getUid(), referentiel);
                }
            }
        }
    }

    /** The referentiel of an id, or null. */
    public ReferentielVo getReferentiel(int id) {
        return referentiels.get(id);
    }
}
