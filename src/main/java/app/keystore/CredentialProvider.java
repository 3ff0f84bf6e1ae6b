/*
 * Declares one accessor that returns a SecureElementHandler credential.
 */
package app.keystore;

public interface CredentialProvider {
    SecureElementHandler getCredential();
}
