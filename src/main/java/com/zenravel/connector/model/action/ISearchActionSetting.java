package com.zenravel.connector.model.action;

import com.zenravel.connector.model.SearchArgument;
import com.zenravel.connector.model.mapping.MappingFamily;
import com.zenravel.connector.model.settings.IActionSetting;

import java.util.List;

/**
 * A search action: its arguments, paging and the mapping of the answer to a family.
 */
public abstract class ISearchActionSetting implements IActionSetting {

    protected MappingFamily mappingFamily;

    public MappingFamily getMappingFamily() {
        return mappingFamily;
    }

    public abstract List<SearchArgument> getArguments();

    public abstract String getEntityNumResults();

    /** "page" or "token" (see ModePaginateEnum), null when the action does not page. */
    public abstract String getModePaginate();

    public abstract int getDefaultPageStart();

    public abstract String getEntityPreviousToken();

    public abstract String getEntityNextToken();
}
