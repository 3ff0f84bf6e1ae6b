/*
 * Holds a user-list query for DrupalUserService.userList: a map of filter parameters plus the page
 * and page size, fixed at construction.
 */
package com.zenravel.plugin.drupal.vo;

import java.util.HashMap;

/**
 * Query of the user list: extra filter parameters plus page and page size.
 */
public class DrupalSearchUser {

    private final HashMap<String, String> parameters;
    /**
     * Boxed Integer, so page and pageSize may be null. The constructor checks neither them nor the
     * map.
     */
    private final Integer page;
    private final Integer pageSize;

    public DrupalSearchUser(HashMap<String, String> parameters, Integer page, Integer pageSize) {
        this.parameters = parameters;
        this.page = page;
        this.pageSize = pageSize;
    }

    public HashMap<String, String> getParameters() {
        return parameters;
    }

    public Integer getPage() {
        return page;
    }

    public Integer getPageSize() {
        return pageSize;
    }
}
