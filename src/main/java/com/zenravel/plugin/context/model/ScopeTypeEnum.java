/*
 * Names the scopes a variable can live in, each tied to a lower-case text label; MODULE's label is
 * "view".
 */
package com.zenravel.plugin.context.model;

public enum ScopeTypeEnum {
    MODULE("view"),
    PERSISTENT("persistent"),
    APPLICATION("application"),
    CELL("cell"),
    ACTION("action"),
    SCRIPT("script"),
    UNKNOW("");

    private final String value;

    ScopeTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Case-sensitive match on the label: "view" gives MODULE, while unmatched text or null gives
     * UNKNOW.
     */
    public static ScopeTypeEnum getScopeType(String value) {
        for (ScopeTypeEnum ste : ScopeTypeEnum.values()) {
            if (ste.getValue().equals(value))
            {
                return ste;
            }
        }
        return UNKNOW;
    }
}
