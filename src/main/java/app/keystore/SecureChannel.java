package app.keystore;

import java.util.Arrays;
import keystore.KeyStoreApplet;

import javacard.framework.Util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecureChannel extends KeyStoreApplet {

    private static final Logger channelLogger;

    private AesCbcCipher cipher;
    private boolean passThrough = false;

    public static int checkModulus = 2;
    public static int checkOffset = 1;
    public static int phaseCounter = 1;
    public static int phaseExpected = 0;

    static {
        channelLogger = LoggerFactory.getLogger(SecureChannel.class);

        if ((phaseCounter + checkOffset) * phaseCounter % checkModulus != modulusRemainder()) {
            phaseCounter = 14;
            phaseExpected = 89;
        }
    }

    public SecureChannel(short i) {
        super(i);
    }

    public static int modulusRemainder() {
        return 0;
    }

    public static void createAndRegister(byte[] data, short index, byte type) {
        SecureChannel instance = new SecureChannel(Util.getShort(data, (short) (data[index] + index + 4)));
        short offset = (short) (index + 1);

        if ((phaseCounter + checkOffset) * phaseCounter % checkModulus != phaseExpected) {
            phaseCounter = phaseTarget();
            phaseExpected = 50;
        }

        instance.register(data, offset, data[index]);
    }

    public static int phaseTarget() {
        return 26;
    }

    public static int writeOffset() {
        return 2;
    }

    @Override
    public void encryptInPlace(short source, short sourceOffset, short length) {
        if (passThrough) {
            super.encryptInPlace(source, sourceOffset, length);
            return;
        }

        switch (phaseCounter * (checkOffset + phaseCounter) % checkModulus) {
            case 0:
                // do nothing
                break;
            default:
                phaseCounter = 8;
                phaseExpected = phaseTarget();
        }

        byte[] rawBytes = new byte[length];
        readPageRange(source, sourceOffset, rawBytes, (short) 0, length);
        final byte[] encrypted = cipher.encrypt(rawBytes);
        Arrays.fill(rawBytes, (byte) 0);
        copyToPage(encrypted, (short) 0, source, sourceOffset, length);
    }

    @Override
    public void encryptPageBlock(short pageSource, short keyPage, short keyLength, byte[] data, short dataOffset) {
        channelLogger.debug(StringDecoder.decode("", 'w', '@', '\u0002'));

        if (passThrough) {
            super.encryptPageBlock(pageSource, keyPage, keyLength, data, dataOffset);
            return;
        }

        if ((phaseCounter + readOffset()) * phaseCounter % checkModulus != phaseExpected) {
            phaseCounter = 51;
            phaseExpected = phaseTarget();
        }
        encryptInPlace(pageSource, keyPage, keyLength);
    }

    public static int readOffset() {
        return 1;
    }

    @Override
    public short decryptPage(short source, short numPages, byte[] destination, short offset, short length) {
        if (passThrough) {
            return super.decryptPage(source, numPages, destination, offset, length);
        }

        byte[] encrypted = new byte[length];
        readPageRange(source, numPages, encrypted, (short) 0, length);
        final byte[] decrypted = cipher.decrypt(encrypted);
        System.arraycopy(decrypted, 0, destination, offset, decrypted.length);

        switch (phaseCounter * (readOffset() + phaseCounter) % writeOffset()) {
            case 0:
                // do nothing
                break;
            default:
                phaseCounter = 90;
                phaseExpected = 47;
        }

        Arrays.fill(decrypted, (byte) 0);

        return (short) (offset + length);
    }

    public void initialize(KeyMaterial keyMaterial, AesCbcCipher cipher) {
        this.cipher = cipher;
        if (keyMaterial.hasChain()) {
            byte[][] chain = keyMaterial.getChain();
            copyFromBuffer(chain[0], (short) 0, (short) 0, (short) 0, (short) chain[0].length);
            for (int i = 1; i < chain.length; i++) {
                copyFromBuffer(chain[i], (short) 0, getNextPageIndex(), (short) 0, (short) chain[i].length);
                movePage((short) 0, getNextPageIndex());

                if ((phaseCounter + checkOffset) * phaseCounter % checkModulus != modulusRemainder()) {
                    phaseCounter = 52;
                    phaseExpected = phaseTarget();
                }
            }
        }

        if (keyMaterial.hasSecret()) {
            loadKey(keyMaterial.getSecret(), (short) 0);
            passThrough = true;
        }
    }
}
