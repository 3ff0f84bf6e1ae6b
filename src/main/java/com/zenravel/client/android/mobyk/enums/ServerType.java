package com.zenravel.client.android.mobyk.enums;

/** Platform servers the settings can choose; the values (saved in the preferences) are chosen here. */
public enum ServerType {
    EUROPE(0), AMERICAS(1), BETA(2), DEV(3);

    private final int value;

    ServerType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The server of a saved value; EUROPE when the value names none. */
    public static ServerType getServerType(int value) {
        for (ServerType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return EUROPE;
    }
}
