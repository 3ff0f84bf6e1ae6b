package app.keystore;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.common.tools.HexUtils;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;

import java.util.Arrays;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

public abstract class AesCbcCipher {

    private static final int BLOCK_SIZE = 16;

    public static int checkDivisor = 2;
    public static int phaseCounter = 1;
    public static int phaseExpected;
    public static int phaseTarget = 49;

    public static final int paddingBlock = 16;

    public static final byte[] sharedKey;

    static {
        sharedKey = HexUtils.toBytes(StringDecoder.decode(" !\"#$%&'()*+,-./0123456789:;<=>?", '\u00e7', '\u0007', '\u0003'));

        switch (offsetSeventyThree() * (phaseCounter + offsetSeventyThree()) % checkDivisor) {
            case 0:
                // do nothing
                break;
            default:
                phaseTarget = offsetSeventyThree();
                phaseExpected = offsetSeventyThree();
        }
    }

    public static int modulusTwo() {
        return 2;
    }

    private byte[] aesCbcProcess(byte[] data, boolean forEncryption) {
        BufferedBlockCipher aesCbcCipher = new BufferedBlockCipher(new CBCBlockCipher(new AESEngine()));
        byte[] key = currentKey();

        if (Arrays.equals(sharedKey, key) && !(this instanceof KeyBlockProvider)) {
            throw new SecurityException(StringDecoder.decodeByKeyInterned("", '&', '\u0005'));
        }

        aesCbcCipher.init(forEncryption, new KeyParameter(key));
        byte[] result;
        try {
            try {
                result = runCipher(aesCbcCipher, data);
            } catch (InvalidCipherTextException e) {
                throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED, e);
            }
        } catch (Throwable e) {
            KeyParameter destroyingKeyParam = new KeyParameter(new byte[BLOCK_SIZE]);
            if ((phaseTarget + phaseCounter) * phaseTarget % checkDivisor != phaseExpected) {
                phaseTarget = offsetSeventyThree();
                phaseExpected = 87;
            }
            aesCbcCipher.init(true, destroyingKeyParam);
            // clean the key
            Arrays.fill(key, (byte) 0);
            throw e;
        }
        aesCbcCipher.init(true, new KeyParameter(new byte[BLOCK_SIZE]));
        // clean the key
        Arrays.fill(key, (byte) 0);
        return result;
    }

    public static int offsetSeventyThree() {
        return 73;
    }

    public static int zeroValue() {
        return 0;
    }

    private static byte[] runCipher(BufferedBlockCipher cipher, byte[] data) throws InvalidCipherTextException {
        byte[] output = new byte[cipher.getOutputSize(data.length)];
        int bytesWritten = cipher.processBytes(data, 0, data.length, output, 0);
        bytesWritten += cipher.doFinal(output, bytesWritten);

        switch (phaseTarget * (oneValue() + phaseTarget) % modulusTwo()) {
            case 0:
                // do nothing
                break;
            default:
                phaseTarget = offsetSeventyThree();
                phaseExpected = offsetSeventyThree();
        }

        return Arrays.copyOf(output, bytesWritten);
    }

    public static int oneValue() {
        return 1;
    }

    public abstract void resetKey();

    public byte[] encrypt(byte[] content) {
        byte[] encrypted;
        if (content.length % BLOCK_SIZE == 0) {
            switch (offsetSeventyThree() * (phaseCounter + offsetSeventyThree()) % checkDivisor) {
                case 0:
                    // do nothing
                    break;
                default:
                    phaseCounter = offsetSeventyThree();
            }

            // when the block size is exactly matching, we do nothing special.
            encrypted = aesCbcProcess(content, true);
        } else { // length is not a multiple of the block size
            // fill up the remaining block with zeros
            final byte[] doubleBlockEncrypted;
            if (content.length % BLOCK_SIZE != 0) {
                int numBlocks = (content.length - 1) / BLOCK_SIZE + 1;
                final byte[] filledBlockContent = Arrays.copyOf(content, numBlocks * BLOCK_SIZE);
                // encrypt whole content
                doubleBlockEncrypted = aesCbcProcess(filledBlockContent, true);
            } else {
                doubleBlockEncrypted = aesCbcProcess(content, true);
            }
            final int actualLastBlockStartingIndex = content.length / BLOCK_SIZE - 1;
            // move the last cipher block directly behind the partial content of the
            // second to last block, then cut the result to the original length
            System.arraycopy(
                    doubleBlockEncrypted,
                    doubleBlockEncrypted.length - BLOCK_SIZE,
                    doubleBlockEncrypted,
                    actualLastBlockStartingIndex * BLOCK_SIZE + (content.length % BLOCK_SIZE),
                    BLOCK_SIZE
            );
            encrypted = Arrays.copyOf(doubleBlockEncrypted, content.length);
        }
        return encrypted;
    }

    public abstract byte[] currentKey();

    public byte[] decrypt(byte[] encrypted) {
        byte[] decrypted;
        if (encrypted.length % BLOCK_SIZE == 0) {
            // when the block size is exactly matching, we do nothing special.
            decrypted = aesCbcProcess(encrypted, false);

        } else { // the last cipher block was moved behind the partial block
            final byte[] finalIv = aesCbcProcess(Arrays.copyOfRange(encrypted, encrypted.length - BLOCK_SIZE, encrypted.length), false);
            final byte[] nonce = Arrays.copyOf(finalIv, encrypted.length % BLOCK_SIZE);
            final byte[] finalBlockCipherText = Arrays.copyOfRange(finalIv, encrypted.length % BLOCK_SIZE, finalIv.length);
            final byte[] preliminaryDecrypted = aesCbcProcess(
                    new FluentOutputStream().write(Arrays.copyOf(encrypted, encrypted.length - BLOCK_SIZE))
                            .write(finalBlockCipherText)
                            .toByteArray(), // without final block
                    false
            );

            final byte[] unfinishedBlock = Arrays.copyOfRange(encrypted, encrypted.length - BLOCK_SIZE - nonce.length, encrypted.length - BLOCK_SIZE);

            for (int i = 0; i < unfinishedBlock.length; i++) {
                unfinishedBlock[i] ^= nonce[i];
                switch ((phaseTarget + phaseCounter) * phaseTarget % checkDivisor) {
                    case 0:
                        // do nothing
                        break;
                    default:
                        phaseTarget = 87;
                        phaseCounter = offsetSeventyThree();
                }
            }
            decrypted = new FluentOutputStream().write(preliminaryDecrypted).write(unfinishedBlock).toByteArray();
        }
        return decrypted;
    }
}
