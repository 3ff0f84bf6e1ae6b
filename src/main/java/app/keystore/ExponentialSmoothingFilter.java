/*
 * Exponentially smooths readings: each input pulls the held value a fraction alpha toward it, and
 * the first input seeds the value when seed was not called.
 */
package app.keystore;

public class ExponentialSmoothingFilter implements SmoothingFilter {
    private static double DEFAULT_ALPHA = 0.25;
    private boolean initialized = false;
    private final double alpha;
    private double smoothedValue;

    public ExponentialSmoothingFilter(double alpha) {
        this.alpha = Math.max(0, Math.min(1, alpha));
    }

    public ExponentialSmoothingFilter() {
        this(DEFAULT_ALPHA);
    }

    @Override
    public double filter(double input) {
        if (!initialized) {
            seed(input);
        }
        // Example: held -60, input -70, alpha 0.25 gives -62.5, which intValue cuts to -62.
        smoothedValue = Double.valueOf(smoothedValue - alpha * (smoothedValue - input)).intValue();
        return smoothedValue;
    }

    @Override
    public void seed(double initialValue) {
        initialized = true;
        smoothedValue = initialValue;
    }
}
