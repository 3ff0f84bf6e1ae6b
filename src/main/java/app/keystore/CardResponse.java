package app.keystore;

/** A response APDU of the embedded card runtime (data followed by the status word). */
public interface CardResponse {
    byte[] getBytes();
}
