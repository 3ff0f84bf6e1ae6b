package com.telnodex.assaabloymodule.payload.helper;

/**
 * Reason code (byte 1) of a status payload whose outcome is "unlocked"; see {@link ByteArrayHelper}.
 */
public enum DetailedUnlockReason {
    UNKNOWN(0x00),
    VALID_KEY(0x01),
    PASSAGE_MODE(0x02),
    OVERRIDE_KEY(0x03);

    private final int mCode;

    DetailedUnlockReason(int code) {
        mCode = code;
    }

    static DetailedUnlockReason fromCode(int code) {
        for (DetailedUnlockReason reason : values()) {
            if (reason.mCode == code) {
                return reason;
            }
        }
        return UNKNOWN;
    }
}
