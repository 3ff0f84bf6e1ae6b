package com.zenravel.client.android.mobyk.enums;

/**
 * Filter and condition operators. Filters give the operator as a number ("operator" of a filter,
 * FilterActionVo), conditions as a string (ExpressionVo). The numbers can't be derived from the
 * code: they follow the declaration order from 1; the string is the constant name, any case.
 */
public enum Operator {
    EQUALS(1), LESS_THAN(2), LESS_OR_EQUAL_THAN(3), GREATHER_THAN(4), GREATHER_OR_EQUAL_THAN(5),
    LIKE(6), STARTBY(7), BETWEEN(8), AROUND(9), EMPTY(10), CONTAINS(11), IS_NULL(12);

    private final int value;

    Operator(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The operator of a number, or null. */
    public static Operator getOperator(int value) {
        for (Operator operator : values()) {
            if (operator.value == value) {
                return operator;
            }
        }
        return null;
    }

    /** The operator of a name (or of a number written as text), or null. */
    public static Operator getOperator(String name) {
        if (name == null) {
            return null;
        }
        for (Operator operator : values()) {
            if (operator.name().equalsIgnoreCase(name.trim())) {
                return operator;
            }
        }
        try {
            return getOperator(Integer.parseInt(name.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
