package com.zenravel.connector.model.protocol;

/**
 * How a search pages: by page number or by next/previous token.
 */
public enum ModePaginateEnum {
    PAGE("page"),
    TOKEN("token");

    private final String value;

    ModePaginateEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** True when the text names this mode, ignoring case. */
    public boolean is(String v) {
        return v != null && value.equalsIgnoreCase(v);
    }
}
