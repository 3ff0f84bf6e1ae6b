/*
 * Java Card Signature that computes and checks CBC-MACs through BouncyCastle's CBCBlockCipherMac.
 * The constructor fixes the MAC length and padding from the algorithm code. Either init overload
 * then builds a fresh MAC from a MacKey's block cipher and parameters, optionally with an IV.
 * After init, update, sign and verify feed the same MAC object, and the initialized flag guards
 * every call that touches it.
 */
package app.keystore;

import javacard.framework.JCSystem;
import javacard.framework.Util;
import javacard.security.CryptoException;
import javacard.security.Key;
import javacard.security.Signature;

import org.bouncycastle.crypto.Mac;
import org.bouncycastle.crypto.macs.CBCBlockCipherMac;
import org.bouncycastle.crypto.paddings.BlockCipherPadding;
import org.bouncycastle.crypto.paddings.ISO7816d4Padding;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.ZeroBytePadding;
import org.bouncycastle.crypto.params.ParametersWithIV;

public class CbcMacSignature extends Signature {
    /**
     * Set only after a MAC has been built and initialised; getLength, update, sign and verify
     * throw INVALID_INIT while it is false.
     */
    public boolean initialized;
    public Mac mac;
    public BlockCipherPadding padding;
    public byte algorithm;
    /**
     * Output length in bits, passed to CBCBlockCipherMac; 32 gives a 4-byte MAC, 64 gives 8 bytes
     * and 128 gives 16 bytes.
     */
    public short macSizeBits;

    public CbcMacSignature(byte algorithm) {
        this.algorithm = algorithm;
        // MAC4 and MAC8 map to 32 and 64 bits. ISO9797 M1 uses zero-byte padding, PKCS5 uses PKCS7
        // padding and ISO9797 M2 uses ISO 7816-4 padding. NOPAD codes leave padding null.
        switch (algorithm) {
            case ALG_DES_MAC4_ISO9797_M1:
                macSizeBits = 32;
                padding = new ZeroBytePadding();
                break;
            case ALG_DES_MAC8_ISO9797_M1:
                macSizeBits = 64;
                padding = new ZeroBytePadding();
                break;
            case ALG_DES_MAC4_PKCS5:
                macSizeBits = 32;
                padding = new PKCS7Padding();
                break;
            case ALG_DES_MAC8_PKCS5:
                macSizeBits = 64;
                padding = new PKCS7Padding();
                break;
            case ALG_DES_MAC4_ISO9797_M2:
                macSizeBits = 32;
                padding = new ISO7816d4Padding();
                break;
            case ALG_DES_MAC8_ISO9797_M2:
                macSizeBits = 64;
                padding = new ISO7816d4Padding();
                break;
            case ALG_AES_MAC_128_NOPAD:
                macSizeBits = 128;
                padding = null;
                break;
            case ALG_DES_MAC4_NOPAD:
                macSizeBits = 32;
                padding = null;
                break;
            case ALG_DES_MAC8_NOPAD:
                macSizeBits = 64;
                padding = null;
                break;
            default:
                // throwIt always throws, so an unsupported code never yields an object with unset
                // size or padding.
                CryptoException.throwIt(CryptoException.NO_SUCH_ALGORITHM);
        }
    }

    @Override
    public void init(Key theKey, byte theMode) throws CryptoException {
        if (theKey == null)
            CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
        if (!theKey.isInitialized())
            CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
        if (!(theKey instanceof MacKey))
            CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);

        MacKey macKey = (MacKey)theKey;
        // A new MAC is built on every init, so re-initialising discards any data already fed
        // through update.
        mac = new CBCBlockCipherMac(macKey.getBlockCipher(), macSizeBits, padding);
        mac.init(macKey.getParameters());
        initialized = true;
    }

    @Override
    public void init(Key theKey, byte theMode, byte[] bArray, short bOff, short bLen) throws CryptoException {
        if (theKey == null)
            CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
        if (!theKey.isInitialized())
            CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
        if (!(theKey instanceof MacKey))
            CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
        // The IV must be exactly one cipher block, for example 8 bytes for a DES key or 16 for
        // AES; any other length is rejected before a MAC is built.
        if (bLen != ((MacKey)theKey).getBlockCipher().getBlockSize())
            CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);

        MacKey macKey = (MacKey)theKey;
        mac = new CBCBlockCipherMac(macKey.getBlockCipher(), macSizeBits, padding);
        mac.init(new ParametersWithIV(macKey.getParameters(), bArray, bOff, bLen));
        initialized = true;
    }

    @Override
    public short getLength() throws CryptoException {
        if (!initialized)
            CryptoException.throwIt(CryptoException.INVALID_INIT);
        // Reports the configured MAC length in bytes, for example 4 for a MAC4 algorithm.
        return (short)mac.getMacSize();
    }

    @Override
    public byte getAlgorithm() {
        return algorithm;
    }

    @Override
    public void update(byte[] inBuff, short inOffset, short inLength) throws CryptoException {
        if (!initialized)
            CryptoException.throwIt(CryptoException.INVALID_INIT);

        mac.update(inBuff, inOffset, inLength);
    }

    @Override
    public short sign(byte[] inBuff, short inOffset, short inLength, byte[] sigBuff, short sigOffset) throws CryptoException {
        if (!initialized)
            CryptoException.throwIt(CryptoException.INVALID_INIT);

        // For the DES NOPAD variants the length passed here must be a whole number of 8-byte DES
        // blocks, so 12 bytes throws ILLEGAL_USE while 16 passes.
        if (algorithm == ALG_DES_MAC8_NOPAD || algorithm == ALG_DES_MAC4_NOPAD) {
            if (inLength % 8 != 0)
                CryptoException.throwIt(CryptoException.ILLEGAL_USE);
        }

        mac.update(inBuff, inOffset, inLength);
        short result = (short)mac.doFinal(sigBuff, sigOffset);
        // Resetting after doFinal leaves the MAC ready for the next message under the same key and
        // IV.
        mac.reset();
        return result;
    }

    @Override
    public boolean verify(byte[] inBuff, short inOffset, short inLength, byte[] sigBuff, short sigOffset, short sigLength) throws CryptoException {
        if (!initialized)
            CryptoException.throwIt(CryptoException.INVALID_INIT);

        if (algorithm == ALG_DES_MAC8_NOPAD || algorithm == ALG_DES_MAC4_NOPAD) {
            if (inLength % 8 != 0)
                CryptoException.throwIt(CryptoException.ILLEGAL_USE);
        }

        mac.update(inBuff, inOffset, inLength);
        // The recomputed MAC goes into a transient array sized from macSizeBits, for example 8
        // bytes for MAC8.
        byte[] buff = JCSystem.makeTransientByteArray((short)(macSizeBits / 8), JCSystem.CLEAR_ON_RESET);
        mac.doFinal(buff, (short)0);
        mac.reset();
        // Compares exactly that many bytes of sigBuff starting at sigOffset and returns true only
        // when all of them match.
        return Util.arrayCompare(buff, (short)0, sigBuff, sigOffset, (short)buff.length) == 0;
    }
}
