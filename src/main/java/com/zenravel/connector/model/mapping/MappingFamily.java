package com.zenravel.connector.model.mapping;

import java.util.List;

/**
 * Mapping of a response to one family: the entity path of the items and one mapping per field.
 */
public class MappingFamily {

    private Integer famId;
    private String entity;
    private Integer mobytUid;
    private List<MappingField> fields;

    public Integer getFamId() {
        return famId;
    }

    public void setFamId(Integer famId) {
        this.famId = famId;
    }

    public String getEntity() {
        return entity;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }

    public Integer getMobytUid() {
        return mobytUid;
    }

    public void setMobytUid(Integer mobytUid) {
        this.mobytUid = mobytUid;
    }

    public List<MappingField> getFields() {
        return fields;
    }

    public void setFields(List<MappingField> fields) {
        this.fields = fields;
    }
}
