package app.keystore;

/** The SDK's default collaborators: the HTTP client of the server tasks. */
public class MobileKeysDefaults {
    /** OkHttp's default connection specs (not MODERN_TLS only): the endpoint server here is plain HTTP on 127.0.0.1. */
    public HttpClient createHttpClient() {
        return new HttpClientImpl(true);
    }
}
