package app.keystore;

/** Opens connections to applets of the secure element for the application loader. */
public interface AppletConnectionFactory {
}
