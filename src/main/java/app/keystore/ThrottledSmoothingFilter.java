/*
 * Smooths values, but when a call comes at least intervalMillis after the previous call, the
 * filter is re-seeded and the raw value is returned.
 */
package app.keystore;

import android.os.SystemClock;

public class ThrottledSmoothingFilter extends ExponentialSmoothingFilter {
    private final long intervalMillis;
    private long lastCheckMillis;

    public ThrottledSmoothingFilter(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    public ThrottledSmoothingFilter(double alpha, long intervalMillis) {
        super(alpha);
        this.intervalMillis = intervalMillis;
    }

    @Override
    public double filter(double value) {
        long now = SystemClock.elapsedRealtime();
        // The gap is measured from the previous call, and lastCheckMillis starts at 0. Example
        // with an interval of 500: calls at 1000, 1200 and 2000 give seed, smooth, then seed,
        // because 2000 − 1200 = 800.
        long since = now - lastCheckMillis;
        double filtered = value;
        // After a long enough pause the filter is re-seeded and the raw value passes through
        if (since >= intervalMillis) {
            seed(value);
        } else {
            filtered = super.filter(value);
        }
        lastCheckMillis = now;
        return filtered;
    }
}
