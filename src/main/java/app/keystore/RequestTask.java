/*
 * Runs an HTTP exchange for a subclass and turns the outcome into a CallbackResult for the stored
 * callback. execute sends the subclass's first request; while a response is successful and reports
 * more to do, it parses the body into a key/value pair and sends a PUT built from it. A final
 * success calls finish, while a failure status or a caught exception becomes an ApiException in
 * the result. Subclasses supply the first request, the body parsing and the finish step.
 */
package app.keystore;

import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysProgressCallback;
import com.assaabloy.mobilekeys.api.ProgressEvent;
import com.assaabloy.mobilekeys.api.ProgressType;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

public abstract class RequestTask implements ApiRequest {
	private final HttpClient client;
	private final MobileKeysCallback callback;

	public RequestTask(HttpClient client, MobileKeysCallback callback) {
		this.client = client;
		this.callback = callback;
	}

	public abstract HttpResponse sendRequest(HttpClient client) throws CommunicationException;

	public abstract KeyValuePair parseResponse(String body) throws RequestException;

	public abstract void finish();

	@Override
	public TaskResult execute() {
		try {
			HttpResponse response = sendRequest(client);
			while (response.isSuccessful() && response.hasMore()) {
				KeyValuePair pair = parseResponse(response.getBody());
				// Each follow-up response replaces the previous one and drives the next loop
				// check, so a failure status ends the loop.
				response = client.send(
						KeyValuePair.extractValue(pair),
						KeyValuePair.extractKey(pair),
						HttpClient.HttpMethod.PUT);
			}
			if (response.isSuccessful()) {
				// finish runs only when the last response succeeded, before the success result is
				// built.
				finish();
				return new CallbackResult(callback);
			} else {
				// The error code comes from the HTTP status, and the message includes the response
				// body.
				return new CallbackResult(callback, new ApiException(
						InternalErrorCode.fromStatusCode(response.getStatusCode()), 
						"Request failed with status code " + response.getStatusCode() + ", body: " +
						response.getBody()));
			}
		} catch (CommunicationException e) {
			// Transport failures always map to SERVER_COMMUNICATION_FAILED, while parse failures
			// keep the code carried by their RequestException.
			return new CallbackResult(
					callback, 
					new ApiException(
							InternalErrorCode.SERVER_COMMUNICATION_FAILED,
							e));
		} catch (RequestException e) {
			return new CallbackResult(callback, new ApiException(e.getErrorCode(), e));
		}
	}

	public void notifyProgress(ProgressType type) {
		// Progress goes out only when the callback also implements MobileKeysProgressCallback;
		// otherwise it is dropped.
		if (callback instanceof MobileKeysProgressCallback) {
			((MobileKeysProgressCallback)callback).handleMobileKeysTransactionProgress(new ProgressEvent(type));
		}
	}

	/**
	 * Immutable pair; the static extractors read the same fields as the getters.
	 */
	public static class KeyValuePair {
		private final String key;
		private final String value;

		public KeyValuePair(String key, String value) {
			this.key = key;
			this.value = value;
		}

		public static String extractKey(KeyValuePair v) {
			return v.key;
		}

		public static String extractValue(KeyValuePair v) {
			return v.value;
		}

		public String getKey() {
			return key;
		}

		public String getValue() {
			return value;
		}
	}


	/**
	 * Carries the InternalErrorCode that execute copies into the ApiException.
	 */
	public static class RequestException extends Exception {
		private final InternalErrorCode errorCode;

		public RequestException(String message, InternalErrorCode errorCode) {
			super(message);
			this.errorCode = errorCode;
		}

		public InternalErrorCode getErrorCode() {
			return errorCode;
		}
	}

}
