package com.zenravel.client.android.mobyk.enums;

/**
 * Screen formats the skin server serves images for, chosen from the display density. The ids
 * and density bounds can't be derived from the code: they follow Android's density buckets.
 */
public enum ScreenFormat {
    LDPI(1, 0.75f), MDPI(2, 1f), HDPI(3, 1.5f), XHDPI(4, 2f), XXHDPI(5, 3f), XXXHDPI(6, 4f);

    /** Set at start from the OLD_SCREEN_FORMAT setting: the old format knows no density above HDPI. */
    public static boolean OLD_FORMAT = false;

    private final int id;
    private final float density;

    ScreenFormat(int id, float density) {
        this.id = id;
        this.density = density;
    }

    public int getId() {
        return id;
    }

    /** The smallest format whose density covers the given one. */
    public static ScreenFormat getScreenFormat(float density) {
        ScreenFormat max = OLD_FORMAT ? HDPI : XXXHDPI;
        for (ScreenFormat format : values()) {
            if (density <= format.density || format == max) {
                return format;
            }
        }
        return max;
    }
}
