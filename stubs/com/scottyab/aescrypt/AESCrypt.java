// Stand-in for AESCrypt-Android (com.scottyab.aescrypt.AESCrypt, not served by Maven Central):
// only decrypt(password, base64CipherText). A real AES decryption: the AES-256 key is the SHA-256
// hash of the given password, AES/CBC with PKCS#7 padding and an all-zero IV, the cipher text in
// Base64, the result read as UTF-8. No key is built in; the caller supplies the password.
package com.scottyab.aescrypt;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AESCrypt {

    private AESCrypt() {
    }

    public static String decrypt(String password, String base64EncodedCipherText) throws GeneralSecurityException {
        byte[] key = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
        byte[] cipherText;
        try {
            cipherText = Base64.decode(base64EncodedCipherText, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new GeneralSecurityException("cipher text is not Base64", e);
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        return new String(cipher.doFinal(cipherText), StandardCharsets.UTF_8);
    }
}
