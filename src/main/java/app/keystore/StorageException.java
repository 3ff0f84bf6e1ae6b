/*
 * Builds an analytics parameter set of type FILE_SYSTEM_PROTECTION_FAILED with a single "Error"
 * entry holding the error code's enum name.
 */
package app.keystore;

import java.util.AbstractMap;

public class StorageException extends ParameterMap {
    private static final String ERROR_KEY = "Error";

    public StorageException(ErrorCode errorCode) {
        super(AnalyticsEvent.EventType.FILE_SYSTEM_PROTECTION_FAILED, new AbstractMap.SimpleEntry(ERROR_KEY, errorCode.name()));
    }

    public enum ErrorCode {
        DECRYPTION_ERROR,
        ENCRYPTION_ERROR,
        NO_KEYS_DECRYPTION,
        NO_KEYS_ENCRYPTION,
        DEVICE_ID_HMAC,
        NIL_KEY_DECRYPTION,
        NIL_KEY_ENCRYPTION;

        /**
         * Enum.valueOf throws IllegalArgumentException for an unknown name and
         * NullPointerException for null.
         */
        public static StorageException.ErrorCode fromName(String name) {
            return Enum.valueOf(StorageException.ErrorCode.class, name);
        }
    }

}
