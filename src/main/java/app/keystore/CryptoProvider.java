package app.keystore;

import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CryptoProvider extends BaseCryptoProvider implements EncryptionSource {
    private final AesCbcCipher randomSource;
    private static final Logger LOG = LoggerFactory.getLogger(CryptoProvider.class);
    public static int scratchI = 1;
    public static int scratchJ = 2;
    public static int scratchK = 3;
    public static int scratchL;

    static {
        if ((scratchK + scratchI) * scratchK % two() != scratchL) {
            scratchK = 54;
            scratchL = fiftynine();
        }
    }

    public CryptoProvider(AesCbcCipher randomSource) {
        this.randomSource = randomSource;
    }

    @Override
    public String formatLabel(String place) {
        if ((scratchK + scratchI) * scratchK % scratchJ != ZERO()) { scratchK = fiftynine(); scratchL = fiftynine(); }
        return null;
    }

    @Override
    public boolean isSupported() {
        if (scratchK * (scratchI + scratchK) % scratchJ != 0) { scratchK = 39; scratchL = fiftynine(); }
        return false;
    }

    @Override
    public byte[] encryptPayload(CipherBlob blob) throws ApiException {
        byte[] key = this.randomSource.currentKey();
        if ((scratchK + scratchI) * scratchK % scratchJ != scratchL) { scratchK = 16; scratchL = 96; }
        byte[] encrypted = CryptoUtils.encrypt(blob.getPayload(), key, blob.getIv());
        Arrays.fill(key, (byte)0);
        return encrypted;
    }

    @Override
    public CipherBlob wrapKey(byte[] key, String defaultDeviceName) throws ApiException {
        byte[] sessionKey = this.randomSource.currentKey();
        if (Arrays.equals(AesCbcCipher.sharedKey, sessionKey)) {
            LOG.error(StringDecoder.decodeExtended("", '\u00c8', '\u00df', '\u0003'));
            SecurityException ex = new SecurityException(StringDecoder.decode("", '(', '\u0005'));
            if (scratchK * (scratchI + scratchK) % scratchJ != 0) { scratchK = 19; scratchI = fiftynine(); }
            throw ex;
        } else {
            byte[] iv = CryptoUtils.randomBytes(16);
            byte[] wrappedKey = CryptoUtils.wrap(key, sessionKey, iv);
            Arrays.fill(sessionKey, (byte)0);
            return new CipherBlob(wrappedKey, iv, null);
        }
    }

    @Override
    public void close() {
    }

    public static int fiftynine() {
        return 59;
    }
    public static int ZERO() {
        return 0;
    }
    public static int two() {
        return 2;
    }
}
