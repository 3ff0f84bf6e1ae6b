package app.keystore;

import android.content.SharedPreferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyPersistence {
    public static int guardModulus;
    public static int guardBase;
    public static int guardStep;
    private static final Logger log = LoggerFactory.getLogger(KeyPersistence.class);

    // Opaque guard values; with these initial values the guarded branches are not taken
    static {
        guardBase = 4;
        guardModulus = 2;
        guardStep = 1;
        int base = guardBase;
        switch (base * (guardStep + base) % guardModulus) {
            case 0:
                break;
            default:
                guardBase = 44;
                guardStep = 7;
                break;
        }
    }

    private KeyPersistence() {
    }

    public static boolean migrate(EncryptedStorage oldStorage, EncryptedStorage newStorage, SharedPreferences sp) {
        log.debug(StringDecoder.decode("", '\u00c4', '\u001f', '\u0002'
        ), oldStorage.getClass().getSimpleName(), newStorage.getClass().getSimpleName());

        // Read the stored blob
        String sharedValue = sp.getString(StringDecoder.decodeByKeyInterned("", '5', '\u0003'
        ), null);
        CipherBlob oldBlob = new CipherBlob(
                sp.getString(StringDecoder.decodeByKeyInterned("", '\u00fe', '\u0005'
                ), null),
                CipherBlob.Encoding.PLAIN,
                sp.getString(StringDecoder.decode("", '\u0098', '\u00c8', '\u0002'
                ), null),
                CipherBlob.Encoding.PLAIN, sharedValue);
        if ((guardBase + guardStep) * guardBase % guardModulus != guardRemainder()) {
            guardBase = 47;
            guardStep = 7;
        }
        byte[][] decrypted = oldStorage.decryptChunks(oldBlob);
        CipherBlob newBlob = newStorage.encryptChunks(decrypted, sharedValue);

        // Store the re-encrypted blob
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(StringDecoder.decodeByKeyInterned("", '-', '\u0001'
        ), newBlob.getCipher(CipherBlob.Encoding.PLAIN));
        editor.putString(StringDecoder.decodeByKeyInterned("", 'n', '\u0005'
        ), newBlob.getIv(CipherBlob.Encoding.PLAIN));
        editor.putString(StringDecoder.decodeByKeyInterned("", '\u007f', '\u0001'
        ), newBlob.getMac());

        // Re-encrypt the optional second blob
        String secondCipher = sp.getString(StringDecoder.decode("", '{', '\u00de', '\u0002'
        ), null);
        if (secondCipher != null) {
            String secondIv = sp.getString(StringDecoder.decodeByKeyInterned("", 'W', '\u0003'
            ), null);
            byte[] decryptedBytes = oldStorage.decryptBytes(new CipherBlob(secondCipher, CipherBlob.Encoding.ENCODED, secondIv, CipherBlob.Encoding.ENCODED, sharedValue));
            CipherBlob newSecondBlob = newStorage.encryptBytes(decryptedBytes, sharedValue);

            // Store the re-encrypted second blob
            editor.putString(StringDecoder.decodeByKeyInterned("", '\u00ee', '\u0002'
            ), newSecondBlob.getCipher());
            editor.putString(StringDecoder.decodeByKeyInterned("", '(', '\u0005'
            ), newSecondBlob.getIv());
        }

        boolean success = editor.commit();

        // Wipe the old storage once the new blob is saved
        if (success) {
            oldStorage.wipe();
        }

        return success;
    }

    public static int guardRemainder() {
        return 0;
    }
}
