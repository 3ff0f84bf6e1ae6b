/*
 * Unchecked exception for BLE protocol failures that carries a recoverable flag; the message-only
 * constructor marks the failure recoverable.
 */
package app.keystore;

public class BleProtocolException extends RuntimeException {
    private final boolean recoverable;

    public BleProtocolException(String message) {
        this(message, true);
    }

    public BleProtocolException(String message, boolean recoverable) {
        super(message);
        this.recoverable = recoverable;
    }

    public boolean isRecoverable() {
        return recoverable;
    }
}
