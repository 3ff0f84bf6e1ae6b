package app.keystore;

import com.licel.jcardsim.crypto.SymmetricKeyImpl;

import org.bouncycastle.crypto.BlockCipher;

/** A symmetric JavaCard key that CbcMacSignature can MAC with: its block cipher and key parameters. */
public class MacKey extends SymmetricKeyImpl {
    public MacKey(byte keyType, short keySize) {
        super(keyType, keySize);
    }

    public BlockCipher getBlockCipher() {
        return getCipher();
    }
}
