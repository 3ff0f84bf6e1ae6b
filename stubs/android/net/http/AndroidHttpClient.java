// Stand-in for android.net.http.AndroidHttpClient, which the host's android-all (API 35) no longer
// holds: the same calls over Apache HttpClient 4.0, the version of Android's own Apache client.
package android.net.http;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpProtocolParams;

import java.io.IOException;

public final class AndroidHttpClient {

    private final DefaultHttpClient client;

    private AndroidHttpClient(String userAgent) {
        DefaultHttpClient plain = new DefaultHttpClient();
        // a pooled manager, as Android's client has: a second request may run while a first answer is open
        client = new DefaultHttpClient(new ThreadSafeClientConnManager(plain.getParams(), plain.getConnectionManager().getSchemeRegistry()), plain.getParams());
        HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(userAgent);
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return client.execute(request);
    }

    public void close() {
        client.getConnectionManager().shutdown();
    }
}
