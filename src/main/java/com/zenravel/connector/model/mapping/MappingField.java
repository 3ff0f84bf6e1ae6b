/*
 * Plain mapping bean with no logic: each getter returns exactly what its setter stored, with no
 * checks or defaults applied.
 */
package com.zenravel.connector.model.mapping;

import java.util.List;

/**
 * Mapping of one field: field id, type code (FieldType), the paths of its values and the text
 * that joins several values.
 */
public class MappingField {

    private Integer fid;
    private Integer fidtype;
    /**
     * Primitive flags, so filtrable and index read false when never set, while fid, fidtype,
     * values and concat read null.
     */
    private boolean filtrable;
    private boolean index;
    private List<MappingValue> values;
    private String concat;

    public Integer getFid() {
        return fid;
    }

    public void setFid(Integer fid) {
        this.fid = fid;
    }

    public Integer getFidtype() {
        return fidtype;
    }

    public void setFidtype(Integer fidtype) {
        this.fidtype = fidtype;
    }

    public boolean isFiltrable() {
        return filtrable;
    }

    public void setFiltrable(boolean filtrable) {
        this.filtrable = filtrable;
    }

    public boolean isIndex() {
        return index;
    }

    public void setIndex(boolean index) {
        this.index = index;
    }

    public List<MappingValue> getValues() {
        return values;
    }

    /**
     * Stores the caller's list itself rather than a copy, so later changes to that list show
     * through getValues.
     */
    public void setValues(List<MappingValue> values) {
        this.values = values;
    }

    public String getConcat() {
        return concat;
    }

    public void setConcat(String concat) {
        this.concat = concat;
    }
}
