package com.zenravel.client.android.mobyk.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/** Number comparison and formatting for conditions and content paths. */
public class NumberUtils {

    /**
     * Compares two numbers by value whatever their types (e.g. Integer 2 and Double 2.0 are
     * equal): negative, zero or positive as a is less than, equal to or greater than b.
     */
    public static int compareTo(Number a, Number b) {
        return toBigDecimal(a).compareTo(toBigDecimal(b));
    }

    /** The number written with a java.text.DecimalFormat pattern (e.g. "#,##0.00"), default locale. */
    public static String getNumberStringWithFormat(Number number, String format) {
        return new DecimalFormat(format).format(number);
    }

    private static BigDecimal toBigDecimal(Number n) {
        return n instanceof BigDecimal ? (BigDecimal) n : new BigDecimal(n.toString());
    }
}
