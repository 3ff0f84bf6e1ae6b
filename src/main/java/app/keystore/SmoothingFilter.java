package app.keystore;

/** Smooths a series of values, such as a reader's RSSI readings. */
public interface SmoothingFilter {
    double filter(double input);

    /** Starts the series again from this value. */
    void seed(double initialValue);
}
