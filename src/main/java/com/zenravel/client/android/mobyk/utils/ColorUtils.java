/*
 * Formats the RGB part of a color as "#RRGGBB" and drops alpha, e.g. 0xFF336699 gives "#336699".
 */
package com.zenravel.client.android.mobyk.utils;

public class ColorUtils {


    public static String getHexColor(int color) {
        return String.format("#%06X", (0xFFFFFF & color));
    }


}
