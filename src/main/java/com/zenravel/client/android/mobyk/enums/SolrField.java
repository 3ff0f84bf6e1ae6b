package com.zenravel.client.android.mobyk.enums;

/**
 * Entity fields that are not mobyt fields, named by zero or negative field ids. The user ids are
 * those of PathHelper and MurUserVo; MOBYT_UID (-1) and NUMRESULTS (-2) can't be derived from the
 * code and are chosen here.
 */
public enum SolrField {
    MOBYT_UID(-1), NUMRESULTS(-2), USER_LOGIN(-100), USER_EMAIL(-101), USER_UID(-104);

    private final int fieldId;

    SolrField(int fieldId) {
        this.fieldId = fieldId;
    }

    public int getFieldId() {
        return fieldId;
    }

    /** The field of an id, or null when the id names none. */
    public static SolrField getSolrField(int fieldId) {
        for (SolrField field : values()) {
            if (field.fieldId == fieldId) {
                return field;
            }
        }
        return null;
    }
}
