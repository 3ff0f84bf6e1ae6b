/*
 * Shows a list of Mobyt records matching typed text, taken either from a cache held by the config
 * or from a request task. executeSearch picks the path from config.isCache(). Offline filtering
 * matches each cached record in memory. Online filtering first cancels the previous task through
 * clear(), then starts an AutocompleteMobytTask with this view as delegate, and receiveResult
 * feeds its MobytListVo to the adapter. Either way the adapter broadcasts the new count.
 * Subclasses place an input above the list through the protected list field.
 */
package com.zenravel.core.ui.deprecated.autocomplete.view;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zenravel.client.android.mobyk.enums.Operator;
import com.zenravel.client.android.mobyk.object.mobyt.MobytListVo;
import com.zenravel.client.android.mobyk.object.mobyt.MobytVo;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTask;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTaskDelegate;
import com.zenravel.core.ui.deprecated.autocomplete.adapter.AutoCompleteMobytListAdapter;
import com.zenravel.core.ui.deprecated.autocomplete.adapter.AutocompleteMobytConfig;
import com.zenravel.core.ui.deprecated.autocomplete.service.AutocompleteMobytTask;

import java.util.ArrayList;
import java.util.List;

public class AutoCompleteMobytView extends RelativeLayout implements RequestTaskDelegate {

    /**
     * Intent to send data Mobyt
     */
    public static final String INTENT_AUTOCOMPLETE_MOBYT_DATA = "AutoCompleteMobytView INTENT_AUTOCOMPLETE_MOBYT_DATA";
    /**
     * Extra holding the row count, sent with the data action from the adapter's setArray.
     */
    public static final String EXTRA_MOBYT_DATA_SIZE = "AutoCompleteMobytView EXTRA_MOBYT_DATA_SIZE";

    /**
     * Intent to send Mobyt selected
     */
    public static final String INTENT_AUTOCOMPLETE_MOBYT = "AutoCompleteMobytView MOBYT_AUTOCOMPLETE";
    /**
     * Extra holding the tapped MobytVo, sent with the selection action.
     */
    public static final String EXTRA_MOBYT_SELECTED = "AutoCompleteMobytView MOBYT_SELECTED";


    /**
     * Liste déroulante
     */
    protected ListView list;

    /**
     * List adapter
     */
    private AutoCompleteMobytListAdapter adapter;

    /**
     * Request manager in case of not cache
     */
    private AutocompleteMobytTask requestManager;

    /**
     * Config for Request manager or search mobyt action
     */
    private AutocompleteMobytConfig autocompleteConfig;

    /**
     * Constructor
     * @param context
     */
    public AutoCompleteMobytView(Context context) {
        // Leaves list, adapter and config unset; only the two-argument constructor builds the
        // list.
        super(context);
    }

    /**
     * Constructor
     * @param context current activity
     * @param config config
     */
    public AutoCompleteMobytView(Context context, AutocompleteMobytConfig config) {
        super(context);

        this.autocompleteConfig = config;

        // ************************************
        // Creating a ListView
        // ************************************
        list = new ListView(context);
        list.setCacheColorHint(Color.TRANSPARENT);

        // ************************************
        // getting AutoCompleteData
        // ************************************
        adapter = new AutoCompleteMobytListAdapter(context, autocompleteConfig.getLabelFunction());
        list.setAdapter(adapter);

        // ************************************
        // positioning the tags list
        // ************************************
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(list, layoutParams);
    }

    /**
     * Execute search of Mobyts
     * @param searchTxt text to search
     */
    public void executeSearch(String searchTxt) {
        // The cached path needs getMobytsCache() to be non-null; a null list inside it just yields
        // no results.
        if (autocompleteConfig.isCache())
            filterOffline(autocompleteConfig.getMobytsCache().getMobytList(), searchTxt);
        else
            filterOnline(searchTxt);
    }


    /**
     * Clean
     */
    public void clear(){
        if (requestManager != null) {
            requestManager.cancel(true);
            // Detaches this view as delegate of the cancelled task.
            requestManager.delegate = null;
            requestManager = null;
        }
    }

    @Override
    public void receiveError(String Method, RequestTask.RequestTaskErrorType error, int statusCode) {

    }

    @Override
    public void receiveResult(String Method, Object resultObject) {
        // The result is cast to MobytListVo, so the task has to deliver that type here.
        adapter.setArray(((MobytListVo) resultObject).getMobytList());
    }

    /**
     *
     * @param newString string
     */
    private void filterOnline(String newString) {
        clear();
        // An empty query cancels the pending request without starting another, and the list keeps
        // its previous rows.
        if (!"".equals(newString)) {
            requestManager = new AutocompleteMobytTask(getContext());
            requestManager.delegate = this;
            requestManager.searchMobyts(newString, autocompleteConfig);
        }
    }

    /**
     *
     * @param vo vo
     * @param s string
     */
    private void filterOffline(List<MobytVo> vo, String s) {
        List<MobytVo> results = new ArrayList<MobytVo>();
        // A null cache list or null text empties the list, since results stays empty.
        if (vo != null && s != null) {
            String content;
            // Lower-cased once so each record's content, also lower-cased, is compared without
            // regard to case.
            s = s.toLowerCase();
            for (MobytVo v : vo) {
                if (v != null  && autocompleteConfig != null) {
                    content = v.getStringContentByFieldId(autocompleteConfig.getFieldSearch());
                    if (content != null) {
                            // Example with typed "par": content "Paris" matches LIKE and STARTBY
                            // but not EQUALS, while "Spare" matches only LIKE. Any other operator
                            // adds nothing.
                            if (Operator.LIKE == autocompleteConfig.getOperator() ) {
                                if (content.toLowerCase().contains(s))
                                    results.add(v);
                            } else if (Operator.STARTBY == autocompleteConfig.getOperator() ) {
                                if (content.toLowerCase().startsWith(s))
                                    results.add(v);
                            } else if (Operator.EQUALS ==  autocompleteConfig.getOperator() ) {
                                if (content.toLowerCase().equals(s))
                                    results.add(v);
                            }
                    }
                }
            }
        }
        // Any online request still running is cancelled before the offline results are shown.
        clear();
        adapter.setArray(results);
    }
}
