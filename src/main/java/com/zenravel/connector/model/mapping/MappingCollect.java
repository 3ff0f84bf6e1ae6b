package com.zenravel.connector.model.mapping;

import java.util.List;

/**
 * Mapping of the fields a collect action sends.
 */
public class MappingCollect {

    private List<MappingField> fields;

    public List<MappingField> getFields() {
        return fields;
    }

    public void setFields(List<MappingField> fields) {
        this.fields = fields;
    }
}
