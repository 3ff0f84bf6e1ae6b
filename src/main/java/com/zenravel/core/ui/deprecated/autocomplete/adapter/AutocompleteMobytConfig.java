package com.zenravel.core.ui.deprecated.autocomplete.adapter;

import com.zenravel.client.android.mobyk.enums.Operator;
import com.zenravel.client.android.mobyk.object.action.filter.FilterActionVo;
import com.zenravel.client.android.mobyk.object.mobyt.MobytListVo;

import java.util.List;

/**
 * Settings for one autocomplete search. When isCache is true, AutoCompleteMobytView filters
 * getMobytsCache locally on getFieldSearch with getOperator; otherwise it sends a request.
 * getLabelFunction may return null, and rows then show the Mobyt title.
 */
public interface AutocompleteMobytConfig {

    /**
     *
     * @return id of the family to search
     */
    Integer getFamilyId();

    /**
     * Mobyt fields ids you want to get and cache
     * @return array of ids fields
     */
    Integer[] getFieldsToGet();

    /**
     * Mobyt field id to search (Code, type, custom field...)
     * @return id field
     */
    Integer getFieldSearch();

    /**
     * Operator used for the search (LIKE, STARTBY, EQUALS)
     * @return operator
     */
    Operator getOperator();

    /**
     * @return function building the label of a Mobyt
     */
    LabelFunction getLabelFunction();

    /**
     * Indicate if you want to search in cached data
     */
    boolean isCache();

    /**
     * If caching, then set the mobyts you want to cache one time
     * @param mobyts
     */
    void setMobytsCache(MobytListVo mobyts);

    /**
     * @return mobyts cached
     */
    MobytListVo getMobytsCache();

    /**
     * Maximum Mobyt you want to get
     */
    int getMax();

    /**
     * @return additional filters applied to the search
     */
    List<FilterActionVo> getExtraFilter();
}
