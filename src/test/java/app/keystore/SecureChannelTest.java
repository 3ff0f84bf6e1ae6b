package app.keystore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;

/**
 * The file-system applet of the embedded secure element (SecureChannel over KeyStoreApplet) keeps
 * its pages encrypted: with the host's AES-CBC cipher while the key material holds no secret, with
 * the applet's own AES key once it does. Either way a page reads back in clear.
 */
public class SecureChannelTest {

    /** The host-side cipher, as KeyMaterialStore is, with a fixed device key. */
    private static final class DeviceCipher extends AesCbcCipher {
        @Override
        public void resetKey() {
        }

        @Override
        public byte[] currentKey() {
            byte[] key = new byte[16];
            for (int i = 0; i < key.length; i++) key[i] = (byte) (0x41 + i);
            return key;
        }
    }

    private static byte[] record() {
        // 37 bytes: not a whole number of AES blocks
        byte[] record = new byte[37];
        for (int i = 0; i < record.length; i++) record[i] = (byte) (i * 7);
        return record;
    }

    private static byte[] storeAndReadRaw(SecureChannel channel, byte[] record) {
        channel.copyToPage(record, (short) 0, (short) 1, (short) 8, (short) record.length);
        channel.encryptPageBlock((short) 1, (short) 8, (short) record.length, new byte[48], (short) 0);
        byte[] raw = new byte[record.length];
        channel.readPageRange((short) 1, (short) 8, raw, (short) 0, (short) record.length);
        return raw;
    }

    private static byte[] read(SecureChannel channel, int length) {
        // room past the record: the applet's own decryption works on whole blocks in the buffer
        byte[] back = new byte[length + 32];
        channel.decryptPage((short) 1, (short) 8, back, (short) 0, (short) length);
        return Arrays.copyOf(back, length);
    }

    @Test
    public void pagesAreStoredWithTheHostCipherAndReadBackInClear() {
        SecureChannel channel = new SecureChannel((short) 3);
        DeviceCipher cipher = new DeviceCipher();
        channel.initialize(KeyMaterial.empty(), cipher);
        byte[] record = record();

        byte[] raw = storeAndReadRaw(channel, record);

        assertArrayEquals("the page holds the host cipher's ciphertext", cipher.encrypt(record), raw);
        assertArrayEquals(record, read(channel, record.length));
    }

    @Test
    public void aSecretInTheKeyMaterialSwitchesToTheAppletsOwnKey() {
        SecureChannel channel = new SecureChannel((short) 3);
        DeviceCipher cipher = new DeviceCipher();
        byte[] secret = new byte[16];
        Arrays.fill(secret, (byte) 0x5A);
        channel.initialize(new KeyMaterial(new byte[0][0], secret), cipher);
        byte[] record = record();

        byte[] raw = storeAndReadRaw(channel, record);

        assertFalse("the page holds ciphertext", Arrays.equals(record, raw));
        assertFalse("not the host cipher's", Arrays.equals(cipher.encrypt(record), raw));
        assertArrayEquals(record, read(channel, record.length));
    }
}
