package app.keystore;

import java.util.Arrays;

/**
 * The cipher of the embedded secure element made by SecureElementFactory: it works with the shared
 * key, which AesCbcCipher refuses for every other key source.
 */
public class KeyBlockProvider extends AesCbcCipher {
    @Override
    public void resetKey() {
        // the shared key is fixed: nothing to reset
    }

    @Override
    public byte[] currentKey() {
        // a copy, since AesCbcCipher wipes the key it is given after each use
        return Arrays.copyOf(sharedKey, sharedKey.length);
    }
}
