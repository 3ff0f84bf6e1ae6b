/*
 * Contract for a payload with data, flags, validity and readiness checks.
 */
package app.keystore;

public interface GattPayload {

    boolean isValid();

    void reset();

    byte[] getData();

    byte[] apply(byte[] data);

    int getFlags();

    String getDescription();

    boolean isReady();
}
