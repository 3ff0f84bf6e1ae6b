/*
 * Sends a DELETE request to the server's endpoint resource, identified by an installation id, and
 * wraps the outcome in a RequestResult for the given callback. The server URL is fixed at
 * construction from the supplied endpoint or the production environment. Local storage is touched
 * only after a successful server response.
 */
package ssssss;

import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApiRequestImpl implements ApiRequest {

    private static final Logger LOG = LoggerFactory.getLogger(ApiRequestImpl.class);
    private final ServerClient client;
    private final MobileKeysCallback callback;
    private final LocalStorage storage;
    private final String baseUrl;
    private final String accessToken;

    public ApiRequestImpl(ServerClient client,
                          MobileKeysCallback callback,
                          LocalStorage storage,
                          String apiEndpoint,
                          String akInstallationId) {
        this.client = client;
        this.callback = callback;
        this.storage = storage;
        // A null endpoint selects the production base URL.
        this.baseUrl = apiEndpoint != null ? apiEndpoint : ServerEnvironment.PROD.getBaseUrl();
        // The installation id is stored as the access token and later sent as a query parameter.
        this.accessToken = akInstallationId;
    }

    /**
     * Local storage is cleared only after the server reports success. Every path returns an
     * ErrorResult; on success it carries no error.
     */
    @Override
    public RequestResult delete() {
        RequestResult result;
        try {
            // Only ServerCommunicationException is caught. Any other exception from the client or
            // from clearing storage propagates to the caller.
            ServerResponse response = client.execute(buildEndpointUrl(), ServerClient.HttpVerb.DELETE);
            if (response.isSuccessful()) {
                storage.clear();
                result = new ErrorResult(callback, null);
            } else {
                // A non-success reply is reported as an internal error, with the status code and
                // response body placed in the message.
                result = new ErrorResult(callback, new ApiException(InternalErrorCode.INTERNAL_ERROR,
                        "Request failed with status code " + response.getStatusCode() + ", body: " +
                                response.getBody()));
            }
        } catch (ServerCommunicationException e) {
            LOG.warn(e.getMessage());
            result = new ErrorResult(callback, new ApiException(InternalErrorCode.SERVER_COMMUNICATION_FAILED, e));
        }

        return result;
    }

    private String buildEndpointUrl() {
        // Nothing is inserted between the parts. For example, base "X/" and id "ID" give
        // "X/v1/endpoint?accessToken=ID", and the id is appended without encoding.
        return baseUrl + "v1/endpoint?accessToken=" + accessToken;
    }
}
