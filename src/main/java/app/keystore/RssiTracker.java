package app.keystore;

import com.assaabloy.mobilekeys.api.ble.RssiSensitivity;

/**
 * Smoothed RSSI of one reader. A reader not heard for RESEED_AFTER_MILLIS starts a new series,
 * so an old reading does not drag down a reader that comes back into range.
 */
public class RssiTracker {
    private static final long RESEED_AFTER_MILLIS = 5000;

    private final SmoothingFilter filter = new ThrottledSmoothingFilter(RESEED_AFTER_MILLIS);
    private int smoothedRssi = Integer.MIN_VALUE;

    /** The sensitivity sets the opening distance, not the smoothing, so it is not used here. */
    public void update(int rssi, long timestampMillis, long elapsedRealtimeMillis, RssiSensitivity rssiSensitivity) {
        smoothedRssi = (int) filter.filter(rssi);
    }

    /** Integer.MIN_VALUE until the first reading. */
    public int getSmoothedRssi() {
        return smoothedRssi;
    }
}
