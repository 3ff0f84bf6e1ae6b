/*
 * Selects, from a list of filter actions, those whose first value depends on dynamic content,
 * either through its value path or its radius path as judged by PathHelper.hasContentSource.
 */
package com.zenravel.client.android.mobyk.services.action;

import com.zenravel.client.android.mobyk.enums.ContentSource;
import com.zenravel.client.android.mobyk.object.action.filter.FilterActionVo;
import com.zenravel.plugin.path.utils.PathHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Classe pour rassembler des actions utilitaires sur les actions.
 */
public class ActionUtils {


    /**
     * Returns null, not an empty list, when filters is null or nothing matches, so callers must
     * null-check. Input order is kept, and the else-if adds a filter at most once even when both
     * paths are dynamic. Example: [A with dynamic valuePath, B with null value1, C with dynamic
     * radiusPath only] yields [A, C].
     */
    public static List<FilterActionVo> getElementsFilters (List<FilterActionVo> filters) {
        List<FilterActionVo> fields = null;
        if (filters != null) {
            for (FilterActionVo filterAction : filters) {
                if (filterAction.getValue1() != null && filterAction.getValue1().getValuePath() != null &&
                        PathHelper.hasContentSource(filterAction.getValue1().getValuePath(), ContentSource.DYNAMIC)) {
                    if (fields == null) {
                        fields = new ArrayList<FilterActionVo>();
                    }
                    fields.add(filterAction);
                } else if (filterAction.getValue1() != null && filterAction.getValue1().getRadiusPath() != null &&
                        PathHelper.hasContentSource(filterAction.getValue1().getRadiusPath(), ContentSource.DYNAMIC)) {
                    if (fields == null) {
                        fields = new ArrayList<FilterActionVo>();
                    }
                    fields.add(filterAction);
                }
            }
        }
        return fields;
    }
}
