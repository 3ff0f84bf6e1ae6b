package com.zenravel.client.android.mobyk.object;

/** A path whose value a math operation uses, possibly negated. */
public class MathPathVo {
    private final String path;
    private final boolean negative;

    public MathPathVo(String path, boolean negative) {
        this.path = path;
        this.negative = negative;
    }

    public String getPath() {
        return path;
    }

    public boolean isNegative() {
        return negative;
    }
}
