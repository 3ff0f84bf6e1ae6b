package com.zenravel.client.android.mobyk.enums;

/** Background kinds of a set-background view operation. */
public enum BackgroundTypeEnum {
    COLOR, SKIN, SHADE;

    /**
     * The kind named by an operation's "type". The exact strings can't be derived from the code:
     * the constant name and the module keys' form ("bgcolor", "bgskin", "bgshade") are accepted,
     * case-insensitively; anything else gives null.
     */
    public static BackgroundTypeEnum getType(String type) {
        if (type != null) {
            for (BackgroundTypeEnum value : values()) {
                String name = value.name();
                if (name.equalsIgnoreCase(type) || ("bg" + name).equalsIgnoreCase(type)) {
                    return value;
                }
            }
        }
        return null;
    }
}
