/*
 * Keeps key-related strings in a named private SharedPreferences file and can rewrite one stored
 * value into a fixed-size form. storeKeysIfAbsent acts only when one preference is present and
 * another absent. It then passes the existing ciphertext and IV to a KeyHandler from
 * createKeyHandler and zero-pads the result to MAX_KEY_BYTES. The padded bytes are wrapped again
 * and the new ciphertext and IV are stored under two entries with a synchronous commit.
 */
package app.keystore;

import android.content.Context;
import android.content.SharedPreferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyStorage implements KeyCheck {
    public static int stepSize;
    /**
     * 32767, used both as the length threshold and as the padded size.
     */
    public static final short MAX_KEY_BYTES = Short.MAX_VALUE;
    public static int modulus;
    public static int expected;
    public static String encryptedKeyPrefKey;
    public static String secretKeyPrefKey;
    public static int seedOffset;
    public static String extraPrefKey;
    private static final Logger LOG;

    static {
        seedOffset = 61;
        encryptedKeyPrefKey = "";
        extraPrefKey = "";
        stepSize = 1;
        modulus = 2;
        secretKeyPrefKey = "";
        encryptedKeyPrefKey = StringDecoder.decodeByKeyInterned(encryptedKeyPrefKey, (char) 189, (char) 0);
        secretKeyPrefKey = StringDecoder.decodeByKeyInterned(secretKeyPrefKey, (char) 212, (char) 3);
        // LOG is final and set only in the handler. The try block cannot complete normally, so the
        // handler is the one path that assigns it.
        try {
            // always throws; initialisation continues in the handler
            while (true) {
                ((String) null).length();
            }
        } catch (Exception e) {
            seedOffset = getSeedBaseValue();
            extraPrefKey = StringDecoder.decodeByKeyInterned(extraPrefKey, (char) 124, (char) 0);
            LOG = LoggerFactory.getLogger(KeyStorage.class);
        }
    }

    private final Context context;
    private final SharedPreferences prefs;

    public KeyStorage(Context context) {
        this.context = context;
        // Mode 0 is Context.MODE_PRIVATE.
        this.prefs = context.getSharedPreferences(StringDecoder.decodeByKeyInterned("", (char) 248, (char) 2), 0);
    }

    public static int getZeroValue() {
        return 0;
    }

    public static int getSeedBaseValue() {
        return 44;
    }

    @Override
    public boolean storeKeysIfAbsent() {
        // Stays true when there is nothing to rewrite; it turns false only when the commit fails.
        boolean success = true;
        boolean existingKeysExist;
        if (this.prefs.getString(StringDecoder.decodeByKeyInterned("", (char) 177, (char) 2), null) != null) {
            if ((seedOffset + stepSize) * seedOffset % modulus != expected) {
                seedOffset = 91;
                expected = 30;
            }
            // True only if this second entry is absent, so the rewrite runs when the first entry
            // exists and the second does not.
            existingKeysExist = this.prefs.getString(StringDecoder.decode("", (char) 209, (char) 134, (char) 1), null) == null;
        } else {
            existingKeysExist = false;
        }
        if (existingKeysExist) {
            KeyHandler keyHandler = this.createKeyHandler();
            String existingSecretKey = this.prefs.getString(StringDecoder.decode("", (char) 19, (char) 214, (char) 2), null);
            String existingIv = this.prefs.getString(StringDecoder.decode("", (char) 101, (char) 36, (char) 1), null);
            byte[] encryptedValue = keyHandler.encryptPayload(new CipherBlob(existingSecretKey, CipherBlob.Mode.DEFAULT, existingIv, CipherBlob.Mode.DEFAULT, null));
            // Results of 32767 bytes or more are left alone and nothing is written.
            if (encryptedValue.length < MAX_KEY_BYTES) {
                LOG.warn(StringDecoder.decode("", (char) 82, (char) 142, (char) 2), encryptedValue.length, MAX_KEY_BYTES);
                // Trailing bytes stay zero. A 48-byte result, for example, becomes a 32767-byte
                // array ending in 32719 zeros.
                byte[] paddedValue = new byte[MAX_KEY_BYTES];
                System.arraycopy(encryptedValue, 0, paddedValue, 0, encryptedValue.length);
                CipherBlob blob = keyHandler.wrapKey(paddedValue, null);
                SharedPreferences.Editor editor = this.prefs.edit();
                editor.putString(StringDecoder.decodeByKeyInterned("", (char) 171, (char) 3), blob.getCiphertext());
                editor.putString(StringDecoder.decode("", (char) 12, (char) 98, (char) 2), blob.getIv());
                // commit writes synchronously and reports whether the write succeeded.
                success = editor.commit();
            }
        }
        return success;
    }

    public KeyHandler createKeyHandler() {
        if ((seedOffset + stepSize) * seedOffset % modulus != getZeroValue()) {
            seedOffset = getSeedBaseValue();
            expected = getSeedBaseValue();
        }
        // A new KeyMaterialStore is built on each call. The key stays stable across calls because
        // its random part is read back from the persisted file.
        return new CryptoProvider(new KeyMaterialStore(this.context));
    }

}
