package com.zenravel.client.android.mobyk.enums;

/**
 * Element kinds. The key ({@link #getRef()}) is the "type" string of the element JSON, as read by
 * DefaultComponentFactory. The legacy numeric "id" can't be derived from the code: the ids below
 * are chosen (declaration order, UNKNOW = 0).
 */
public enum ElementType {
    UNKNOW(0, ""),
    LABEL(1, "label"),
    IMAGE(2, "image"),
    BUTTON(3, "button"),
    INPUTFIELD(4, "inputfield"),
    RECT(5, "rect"),
    SEARCHBOX(6, "searchbox"),
    COMBO_BOX(7, "combobox"),
    TEXT_AREA(8, "textarea"),
    DATE_PICKER(9, "datepicker"),
    LOCALISATION(10, "localisation"),
    SWITCH(11, "switch"),
    NAV_ELEMENT(12, "");

    private final int id;
    private final String ref;

    ElementType(int id, String ref) {
        this.id = id;
        this.ref = ref;
    }

    public String getRef() {
        return ref;
    }

    /** The element type of a legacy numeric id; UNKNOW for an id that names none. */
    public static ElementType getElementType(int id) {
        for (ElementType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return UNKNOW;
    }
}
