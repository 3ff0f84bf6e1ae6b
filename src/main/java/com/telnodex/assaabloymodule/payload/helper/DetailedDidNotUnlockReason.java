package com.telnodex.assaabloymodule.payload.helper;

/**
 * Reason code (byte 1) of a status payload whose outcome is "did not unlock"; see
 * {@link ByteArrayHelper}.
 */
public enum DetailedDidNotUnlockReason {
    UNKNOWN(0x00),
    KEY_EXPIRED(0x01),
    KEY_NOT_YET_VALID(0x02),
    WRONG_DOOR(0x03),
    KEY_CANCELLED(0x04),
    DEADBOLT_ENGAGED(0x05),
    LOW_BATTERY(0x06);

    private final int mCode;

    DetailedDidNotUnlockReason(int code) {
        mCode = code;
    }

    static DetailedDidNotUnlockReason fromCode(int code) {
        for (DetailedDidNotUnlockReason reason : values()) {
            if (reason.mCode == code) {
                return reason;
            }
        }
        return UNKNOWN;
    }
}
