/*
 * Declares the HTTP calls the SDK makes; both default methods forward their arguments unchanged to
 * sendRequestWithBody.
 */
package app.keystore;

/** The SDK's HTTP client (HttpClientImpl is the OkHttp one). send and request are sendRequestWithBody. */
public interface HttpClient {
    enum HttpMethod { GET, POST, PUT, DELETE }

    /**
     * Only this call takes a content type; HttpClientImpl sends the other two as application/json.
     */
    HttpResponse executeRequest(String url, String contentType, String content, HttpMethod method) throws HttpException;

    HttpResponse sendRequest(String url, HttpMethod method) throws HttpException;

    HttpResponse sendRequestWithBody(String url, String jsonString, HttpMethod method) throws HttpException;

    default HttpResponse send(String url, String jsonString, HttpMethod method) throws CommunicationException {
        return sendRequestWithBody(url, jsonString, method);
    }

    default HttpResponse request(String url, String jsonString, HttpMethod method) throws CommunicationException {
        return sendRequestWithBody(url, jsonString, method);
    }
}
