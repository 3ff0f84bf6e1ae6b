/*
 * Sends JSON or other text requests over one OkHttp client whose timeouts, TLS connection specs
 * and optional certificate pins are fixed at construction. executeRequest turns the URL string
 * into a call via buildCall, runs it synchronously and hands the response to parseResponse, which
 * logs it and rejects status 503. Every failure along the way surfaces as HttpException. Cookies
 * set by responses are kept in memory by host and sent back on later requests to that host.
 * Credentials embedded in the URL become a Basic Authorization header and are stripped from logged
 * URLs.
 */
package app.keystore;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.CertificatePinner;
import okhttp3.ConnectionSpec;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpClientImpl implements HttpClient {
    public static final int CONNECT_TIMEOUT_MS = 6000;
    public static final int READ_TIMEOUT_MS = 15000;
    public static final int WRITE_TIMEOUT_MS = 5000;

    public static final String JSON_CONTENT_TYPE = "application/json";
    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final Logger LOG = LoggerFactory.getLogger(HttpClientImpl.class);

    // Keeps cookies in memory per host
    private final CookieJar cookieJar = new InMemoryCookieJar();

    private final OkHttpClient client;


    public HttpClientImpl(int connectTimeoutMs, int readTimeoutMs, int writeTimeoutMs, List<CertPin> certPins, boolean allowLegacy) {
        ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                .build();

        // The cookieJar field initializer runs before the constructor body, so the jar is already
        // non-null when handed to the builder here.
        final OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(connectTimeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeoutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(writeTimeoutMs, TimeUnit.MILLISECONDS)
                .followRedirects(true)
                .followSslRedirects(true)
                .retryOnConnectionFailure(true)
                .cookieJar(cookieJar);
        // Without allowLegacy only the MODERN_TLS spec is permitted, so servers offering only
        // older TLS versions or cipher suites fail the handshake; with it, OkHttp's default specs
        // stay in place.
        if (!allowLegacy) {
            builder.connectionSpecs(Collections.singletonList(spec));
        }

        // Cert pins are optional
        if (certPins != null) {
            // Each pin binds a hostname pattern to a public-key hash, and a connection to a listed
            // host whose certificate chain matches none of its pins fails.
            final CertificatePinner.Builder pinner = new CertificatePinner.Builder();
            for (CertPin pin : certPins) {
                pinner.add(pin.getHostname(), pin.getPin());
            }
            builder.certificatePinner(pinner.build());
        }
        this.client = builder.build();
    }

    public HttpClientImpl(List<CertPin> certPins) {
        this(CONNECT_TIMEOUT_MS, READ_TIMEOUT_MS, WRITE_TIMEOUT_MS, certPins, false);
    }

    public HttpClientImpl(boolean allowLegacy) {
        this(CONNECT_TIMEOUT_MS, READ_TIMEOUT_MS, WRITE_TIMEOUT_MS, null, allowLegacy);
    }

    public HttpClientImpl() {
        this(CONNECT_TIMEOUT_MS, READ_TIMEOUT_MS, WRITE_TIMEOUT_MS, null, false);
    }

    @Override
    public HttpResponse executeRequest(final String urlToConnect,
                                       final String contentType,
                                       final String content,
                                       final HttpMethod method) throws HttpException {
        LOG.debug("---> {} to url: {}, content: {}", method.name(), withoutUserInfo(urlToConnect), content);

        // Any exception in this block, including the HttpException that parseResponse throws for
        // status 503, is rewrapped as a new HttpException carrying the original message and cause.
        try {
            final URL url = new URL(urlToConnect);
            Call call = buildCall(method, url, contentType, content);
            return parseResponse(call.execute(), url);
        } catch (final Exception e) {
            LOG.warn("Error while establishing connection: {}", e);
            throw new HttpException(e.getMessage(), e);
        }
    }

    @Override
    public HttpResponse sendRequest(final String baseUrl, final HttpMethod method) throws HttpException {
        return executeRequest(baseUrl, JSON_CONTENT_TYPE, null, method);
    }

    @Override
    public HttpResponse sendRequestWithBody(final String baseUrl, final String jsonString, final HttpMethod method)
            throws HttpException {
        return executeRequest(baseUrl, JSON_CONTENT_TYPE, jsonString, method);
    }

    private Call buildCall(HttpMethod method, URL url, String contentType, String content) throws IOException {
        Request.Builder builder = new Request.Builder()
                .url(url)
                    .addHeader("Content-Type", contentType)
                    .addHeader("Accept", contentType);


        RequestBody body = null;
        // GET never carries a body, and null content means no body unless the method requires one.
        if (!method.equals(HttpMethod.GET) && content != null) {
            // Example: text/plain with content {} is sent as text/plain, application/json with
            // content {} uses JSON_MEDIA_TYPE and so adds charset=utf-8, and application/json with
            // empty content uses the parsed type without a charset.
            if (content.isEmpty() || !contentType.equals(JSON_CONTENT_TYPE)) {
                // Empty or non-JSON body uses the given content type
                body = RequestBody.create(MediaType.parse(contentType), content);

            }
            else {
                // Use json media type
                body = RequestBody.create(JSON_MEDIA_TYPE, content);
            }
        }

        if (body == null && (method.name().equals("POST") || method.name().equals("PUT") || method.name().equals("PATCH"))) {
            // Methods that require a body get an empty one
            body = RequestBody.create(MediaType.parse(contentType), "");
        }

        // OkHttp's method() throws IllegalArgumentException when a GET carries a body or when
        // POST, PUT or PATCH has none, and the steps above keep both cases from reaching this
        // call.
        builder.method(method.name(), body);

        if (url.getUserInfo() != null) {
            LOG.debug("Using HTTP basic authorization");
            String auth = new String(Base64.encode(url.getUserInfo().getBytes(UTF_8)), UTF_8);
            builder.addHeader("Authorization", "Basic " + auth);
        }
        Request request = builder.build();

        return client.newCall(request);
    }

    private HttpResponse parseResponse(Response response, URL url) throws IOException, HttpException {
        int status = response.code();
        // string() reads the whole body into memory and closes it, so the response needs no
        // further closing.
        String content = response.body().string();

        if (HttpResponse.isSuccessful(status)) {
            LOG.debug("<--- reply {} from url: {}, content: {}", status, withoutUserInfo(url.toString()), content);
        } else {
            LOG.warn("<--- Received a non-successful HTTP response for URL {}, code: {}, message: {}",
                    withoutUserInfo(url.toString()), status, content);
        }

        // The 503 check comes after logging, so that reply is still logged, but callers never
        // receive an HttpResponse with this status.
        if (status == 503) {
            throw new HttpException("Seos TSM returned 503");
        }

        return new HttpResponse(status, content);
    }

    // Strips basic auth credentials from a URL before it is logged
    private static String withoutUserInfo(String url) {
        return url == null ? null : url.replaceFirst("://[^/@]*@", "://");
    }


    /**
     * Each response replaces the host's stored list as a whole, so a later response from that host
     * carrying fewer cookies drops the earlier ones; lookups do no path, expiry or secure checks
     * of their own.
     */
    public class InMemoryCookieJar implements CookieJar {
        private final HashMap<String, List<Cookie>> cookieStore = new HashMap<>();

        // We save every incoming cookie regardless of who its from
        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            cookieStore.put(url.host(), cookies);
        }

        // We only return cookies that we have pre-collected for that domain
        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> cookies = cookieStore.get(url.host());

            return cookies != null ? cookies : new ArrayList<Cookie>();
        }
    }
}
