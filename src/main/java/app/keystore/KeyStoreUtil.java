/*
 * Creates an RSA key pair inside the Android Keystore under the given alias and returns the
 * encoded public key. The private key remains in the keystore under that alias.
 */
package app.keystore;

import android.content.Context;
import android.security.KeyPairGeneratorSpec;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.cert.CertificateException;

import javax.security.auth.x500.X500Principal;

public class KeyStoreUtil {

    public static final String ANDROID_KEYSTORE_PROVIDER = "AndroidKeyStore";

    public static byte[] generatePublicKey(Context context, String alias) throws NoSuchAlgorithmException, KeyStoreException, NoSuchProviderException, InvalidAlgorithmParameterException, IOException, CertificateException {
        KeyStore keyStore = KeyStore.getInstance(ANDROID_KEYSTORE_PROVIDER);

        keyStore.load(null);

        KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
            .setAlias(alias)
            .setSubject(new X500Principal("" + alias))
            .build();

        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", ANDROID_KEYSTORE_PROVIDER);

        generator.initialize(spec);

        KeyPair keyPair = generator.generateKeyPair();

        PublicKey keyPairPublic = keyPair.getPublic();

        // For RSA public keys, getEncoded returns the X.509 SubjectPublicKeyInfo encoding.
        return keyPairPublic.getEncoded();
    }

}
