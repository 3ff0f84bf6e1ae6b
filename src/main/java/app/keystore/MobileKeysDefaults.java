package app.keystore;

/** The SDK's default collaborators: the HTTP client of the server tasks. */
public class MobileKeysDefaults {
    public HttpClient2 createHttpClient() {
        return new HttpClient3();
    }
}
