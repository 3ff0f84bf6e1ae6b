package app.keystore;

/** An HTTP exchange of HttpClient failed. */
public class HttpException extends CommunicationException {
    public HttpException(String message) { super(message); }

    public HttpException(String message, Throwable cause) { super(message, cause); }
}
