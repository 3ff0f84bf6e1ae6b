package app.keystore;

/** Status and body of a server reply. */
public class HttpResponse {
    private final int statusCode;
    private final String body;

    public HttpResponse(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public static boolean isSuccessful(int statusCode) {
        return statusCode >= 200 && statusCode < 300;
    }

    public int getStatusCode() { return statusCode; }

    public String getBody() { return body; }

    public boolean isSuccess() { return isSuccessful(statusCode); }

    public boolean isSuccessful() { return isSuccess(); }

    /** A reply that carries a body (other than 204 No Content) holds the server's next command. */
    public boolean hasMoreCommands() {
        return statusCode != 204 && body != null && !body.trim().isEmpty();
    }

    public boolean hasMore() { return hasMoreCommands(); }
}
