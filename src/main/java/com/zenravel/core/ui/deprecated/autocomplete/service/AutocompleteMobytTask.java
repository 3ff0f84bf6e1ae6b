/*
 * Builds search filters for an autocomplete lookup of Mobyt records from an
 * AutocompleteMobytConfig. searchMobyts turns the typed text into a JSON filter on the config's
 * search field and operator. It hands that filter to executeSearchMobyts, which places any extra
 * filters from the config ahead of it in one list. loadMobyts goes through the same method with no
 * search filter and passes 1000 as max.
 */
package com.zenravel.core.ui.deprecated.autocomplete.service;

import android.content.Context;
import android.util.Log;

import com.zenravel.client.android.mobyk.object.action.filter.FilterActionVo;
import com.zenravel.client.android.mobyk.services.requestManager.MobytRequestTask;
import com.zenravel.core.ui.deprecated.autocomplete.adapter.AutocompleteMobytConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AutocompleteMobytTask extends MobytRequestTask {

    /**
     * DEBUG
     */
    private static final String TAG = "AutocompleteMobytTask";

    /**
     *
     * @param context current activity
     */
    public AutocompleteMobytTask(Context context) {
        super(context);
    }

    /**
     * Load all the mobyts for the give config
     * @param config config
     */
    public void loadMobyts(AutocompleteMobytConfig config) {
        int max = 1000;
        executeSearchMobyts(null, config, max);
    }

    /**
     *
     * @param filterAutocomplete filter
     * @param config autocomplete config
     * @param max maximum of results
     */
    private void executeSearchMobyts(FilterActionVo filterAutocomplete, AutocompleteMobytConfig config, int max) {
        List<FilterActionVo> extra = config.getExtraFilter();
        // No list is built when there is neither a search filter nor extra filters.
        if (filterAutocomplete != null || extra != null) {
            List<FilterActionVo> filters = new ArrayList<FilterActionVo>();

            // Handle extra filters
            if (config.getExtraFilter() != null)
                filters.addAll(extra);

            // Handle search filter
            if (filterAutocomplete != null)
                filters.add(filterAutocomplete);
        }
    }

    /**
     * Load Mobyts form searchTxt
     * @param searchTxt string to search
     * @param config config
     */
    public void searchMobyts(String searchTxt, AutocompleteMobytConfig config) {

        try {
            // Build filter
            JSONObject json = new JSONObject();
            // Resulting shape: {"filter":{"field":<search field id>,"operator":<operator
            // value>,"value":{"type":0,"value":<text>}}}.
            JSONObject filterJson = new JSONObject();
            filterJson.put("field", config.getFieldSearch());
            filterJson.put("operator", config.getOperator().getValue());
            JSONObject filterValue= new JSONObject();
            filterValue.put("type", 0);
            filterValue.put("value", searchTxt);
            filterJson.put("value", filterValue);
            json.put("filter", filterJson);

            // Passes 0 as max, unlike the 1000 used by loadMobyts.
            executeSearchMobyts(new FilterActionVo(json), config, 0);
        } catch (JSONException e) {
            // A JSON error is only logged, together with the searched text; nothing is passed on.
            Log.e(TAG, "[searchMobyts] Failed to search Mobyts, text: " + searchTxt, e);
        }
    }
}
