/*
 * Checked exception carrying a string error code alongside its message, with static build helpers
 * and conversion to SakErrorException.
 */
package com.telnodex.assaabloymodule.exception;

import com.telnodex.commons.exception.SakErrorException;

public class SeosModuleException extends Exception {

    public static final String KEY_NOT_FOUND = "KEY_NOT_FOUND";

    public static final String KEY_NOT_READY = "KEY_NOT_READY";

    public static final String ERROR_UNLOCK = "ERROR_UNLOCK";

    public static final String BLE_NOT_SUPPORTED = "BLE_NOT_SUPPORTED";

    /**
     * From here on, the stored values carry a KABA_ prefix that the first four codes lack, so a
     * constant's value can differ from its name.
     */
    public static final String BLE_DISABLE = "KABA_BLE_DISABLE";

    public static final String ERROR_SYSTEM = "KABA_ERROR_SYSTEM";
    public static final String ERROR_DATA = "KABA_ERROR_DATA";
    public static final String ERROR_CONTEXT  = "KABA_ERROR_CONTEXT";
    public static final String ERROR_CONFIG = "KABA_ERROR_CONFIG";

    /**
     * Numeric code attached by convert to every SakErrorException it creates, whatever the string
     * code is.
     */
    public static final int SEOS_STANDARD_ERROR_CODE = 5002;

    private String code;

    public String getCode() {
        return code;
    }

    /**
     * When no message is given, the code becomes the message, so build(KEY_NOT_FOUND) yields the
     * message "KEY_NOT_FOUND".
     */
    public static SeosModuleException build(String code) {
        return build(code, code, null);
    }

    public static SeosModuleException build(String code, String message) {
        return build(code, message, null);
    }

    public static SeosModuleException build(String code, Throwable t) {
        return build(code, code, t);
    }

    public static SeosModuleException build(String code, String message, Throwable t) {
        return new SeosModuleException(code, message, t);
    }

    public SeosModuleException(String code, String message) {
        super(message);

        this.code = code;
    }

    public SeosModuleException(String code, String message, Throwable t) {
        super(message, t);

        this.code = code;
    }

    public SakErrorException convert() {
        // Passes this exception itself along with its message and string code, while the numeric
        // code is always 5002.
        return new SakErrorException(this.getMessage(), this, SEOS_STANDARD_ERROR_CODE, this.getCode());
    }
}
