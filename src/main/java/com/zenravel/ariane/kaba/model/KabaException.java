package com.zenravel.ariane.kaba.model;

/**
 * An error of the Kaba module with its code (KABA_ERROR_CONFIG, KABA_ERROR_CONTEXT,
 * KABA_ERROR_DATA, KABA_ERROR_SYSTEM, ERROR_UNLOCK), as SeosModuleException does for the Seos
 * module.
 */
public class KabaException extends Exception {

    private final String code;

    public KabaException(String code, String message, Throwable t) {
        super(message, t);
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /** The code is also the message. */
    public static KabaException build(String code) {
        return new KabaException(code, code, null);
    }

    public static KabaException build(String code, String message) {
        return new KabaException(code, message, null);
    }

    public static KabaException build(String code, Throwable t) {
        return new KabaException(code, code, t);
    }
}
