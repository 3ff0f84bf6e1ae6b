package com.zenravel.client.android.mobyk.enums;

/** Input field kinds ("inputType" of an input element; the numbers are chosen here: 0 default, 1 password). */
public enum InputType {
    DEFAULT(0), PASSWORD(1);

    private final int value;

    InputType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The input type of a number; DEFAULT for a number that names none. */
    public static InputType getType(int value) {
        for (InputType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return DEFAULT;
    }
}
