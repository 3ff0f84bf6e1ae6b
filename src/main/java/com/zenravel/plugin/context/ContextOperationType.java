/*
 * Maps an operation name to one of the context operations. Each operation is known by two
 * spellings: a bare upper-case name and a prefixed lower-camel name.
 */
package com.zenravel.plugin.context;

public enum ContextOperationType {
    UNDEFINED("",""),
    PUT("PUT","context_put"),
    CLEAR("CLEAR","context_clear"),
    PUT_ITEM("PUT_ITEM","context_putItem"),
    REMOVE_ITEM("REMOVE_ITEM","context_removeItem"),
    CALCULATE("CALCULATE","context_calculate"),
    REQUEST("REQUEST","context_request"),
    GET_ITEM("GET_ITEM","context_getItem"),
    CREATE_ITEM("CREATE_ITEM","context_createItem"),
    UPDATE_ITEM("UPDATE_ITEM","context_updateItem");

    private final String value;
    private final String value2;

    ContextOperationType(String value, String value2) {
        this.value = value;
        this.value2 = value2;
    }

    public String getValue() {
        return value;
    }

    public String getValue2() {
        return value2;
    }

    /**
     * Tries both spellings of each constant in declaration order, so "PUT" and "context_put" both
     * give PUT. A name matching neither falls back to UNDEFINED, and so does null, because
     * equals(null) is false.
     */
    public static ContextOperationType getObjectType(String value) {
        for (ContextOperationType ote : ContextOperationType.values()) {
            if (ote.getValue().equals(value) || ote.getValue2().equals(value)) {
                return ote;
            }
        }
        return UNDEFINED;
    }
}
