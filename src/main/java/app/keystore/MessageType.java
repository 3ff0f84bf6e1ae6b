/*
 * Kinds of messages, each carrying a display label.
 */
package app.keystore;

/**
 * Defines the types of messages.
 */
public enum MessageType {
    APDU("APDU"),
    FRAGMENT("fragment"),
    CONNECTION("connection"),
    DISCONNECTION("disconnection");

    public final String label;

    MessageType(final String label) {
        this.label = label;
    }

    /**
     * Looks up by constant name, not label, so fromName("fragment") throws
     * IllegalArgumentException while "FRAGMENT" works.
     */
    public static MessageType fromName(final String name) {
        return Enum.valueOf(MessageType.class, name);
    }
}
