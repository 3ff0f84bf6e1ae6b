package com.zenravel.connector.model.mapping;

import java.util.List;

/**
 * Mappings of a feed, one per family.
 */
public class MappingFeed {

    private List<MappingFamily> families;

    public List<MappingFamily> getFamilies() {
        return families;
    }

    public void setFamilies(List<MappingFamily> families) {
        this.families = families;
    }
}
