/*
 * Names the kinds of value a variable definition can hold, each tied to a capitalised text label.
 */
package com.zenravel.plugin.context.model;

public enum ObjectTypeEnum {
    STRING("String"),
    NUMBER("Number"),
    LOCATION("Location"),
    DATE("Date"),
    IMAGE("Image"),
    LINK("Link"),
    BOOLEAN("Boolean"),
    HTML("Html"),
    ENTITY("Entity"),
    REFERENT("Referent"),
    COLLECTION("Collection"),
    UNDEFINED("");

    private final String value;

    ObjectTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Exact, case-sensitive match on the label: "Number" gives NUMBER, but "number" falls through
     * to UNDEFINED, as does null.
     */
    public static ObjectTypeEnum getObjectType(String value) {
        for (ObjectTypeEnum ote : ObjectTypeEnum.values()) {
            if (ote.getValue().equals(value))
            {
                return ote;
            }
        }
        return UNDEFINED;
    }

}
