package app.keystore;

/** The server could not be reached or answered in a way the client cannot use. */
public class CommunicationException extends Exception {
    public CommunicationException(String message) { super(message); }

    public CommunicationException(String message, Throwable cause) { super(message, cause); }
}
