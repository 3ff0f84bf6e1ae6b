/*
 * Protocol versions; fromName needs the exact constant name, otherwise valueOf throws.
 */
package app.keystore;

public enum ProtocolVersion {
    V1NA, V0, V1;

    public static ProtocolVersion fromName(String name) {
        return Enum.valueOf(ProtocolVersion.class, name);
    }
}
