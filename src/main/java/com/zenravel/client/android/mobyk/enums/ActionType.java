package com.zenravel.client.android.mobyk.enums;

/**
 * Legacy action kinds given by a numeric "id". The key is the instruction "type" string of
 * DefaultComponentFactory. The numeric ids can't be derived from the code: they are chosen here.
 */
public enum ActionType {
    UNKNOW(0, ""),
    GO_TO_MODULE(1, "routing_linkView"),
    GO_TO_FOOTER_ITEM(2, "internal_goToFooterItem"),
    SEARCH(3, "action_formSearch");

    private final int value;
    private final String key;

    ActionType(int value, String key) {
        this.value = value;
        this.key = key;
    }

    public int getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }

    /** The action type of a numeric id; UNKNOW for an id that names none. */
    public static ActionType getActionType(int value) {
        for (ActionType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return UNKNOW;
    }
}
