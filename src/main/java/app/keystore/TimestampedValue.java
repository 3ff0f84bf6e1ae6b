/*
 * Pairs a value with a long timestamp in final fields with no setters; the creator decides what
 * unit the timestamp uses.
 */
package app.keystore;

public final class TimestampedValue<T> {
    private final T value;
    private final long timestamp;

    public TimestampedValue(T value, long timestamp) {
        this.value = value;
        this.timestamp = timestamp;
    }

    public T getValue() {
        return value;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
