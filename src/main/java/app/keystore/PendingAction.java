package app.keystore;

/** A server request sent but not yet answered; replayed by the next run of the task. */
public class PendingAction {
    private final String url;
    private final String body;
    private final HttpClient.HttpMethod method;

    public PendingAction(String url, String body, HttpClient.HttpMethod method) {
        this.url = url;
        this.body = body;
        this.method = method;
    }

    public String getUrl() { return url; }

    public String getBody() { return body; }

    public HttpClient.HttpMethod getMethod() { return method; }
}
