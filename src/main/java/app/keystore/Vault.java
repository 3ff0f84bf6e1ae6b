/*
 * Interface with three operations: get KeyMaterial, check byte chunks, and reset.
 */
package app.keystore;

public interface Vault {
    KeyMaterial getSession();

    boolean verifyChunks(byte[][] chunks);

    void reset();
}
