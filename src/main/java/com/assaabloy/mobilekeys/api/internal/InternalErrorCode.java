package com.assaabloy.mobilekeys.api.internal;

/** Why an SDK operation failed; carried by ApiException. */
public enum InternalErrorCode {
    API_SESSION_CLOSED,
    DATA_STORAGE_DECRYPTION_FAILED,
    DATA_STORAGE_ENCRYPTION_FAILED,
    INTERNAL_ERROR,
    SDK_BUSY,
    SECURE_ELEMENT_ERROR,
    SERVER_COMMUNICATION_FAILED,
    UNKNOWN_ERROR,
    UNKNOWN_INVITATION_CODE;

    /**
     * Error of a server reply that failed with this HTTP status: a rejected request (4xx) is an
     * internal error of the SDK, any other failing status a failed server communication.
     */
    public static InternalErrorCode fromStatusCode(int statusCode) {
        return statusCode >= 400 && statusCode < 500 ? INTERNAL_ERROR : SERVER_COMMUNICATION_FAILED;
    }
}
