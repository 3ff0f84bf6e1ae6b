package com.telnodex.assaabloymodule.payload.helper;

/**
 * Decodes the status payload a lock sends back when a reader connection closes
 * ({@code OpeningResult.getStatusPayload()}). Nothing in the project gives the lock's byte layout,
 * so this one is defined here, the plainest that carries what the callers read:
 * <pre>
 *   byte 0   outcome: 0x01 = the lock unlocked, 0x00 = it did not unlock
 *   byte 1   reason code: a {@link DetailedUnlockReason} code when byte 0 is 0x01,
 *            a {@link DetailedDidNotUnlockReason} code when byte 0 is 0x00
 *   byte 2.. ignored
 * </pre>
 * A payload shorter than two bytes carries no data. A code not listed decodes as UNKNOWN.
 */
public final class ByteArrayHelper {

    private static final int OUTCOME = 0;
    private static final int REASON = 1;
    private static final int UNLOCKED = 0x01;

    private ByteArrayHelper() {
    }

    /** True when the payload holds at least the outcome and reason bytes. */
    public static boolean containsData(byte[] payload) {
        return payload != null && payload.length > REASON;
    }

    /** True when the outcome byte says the lock unlocked. */
    public static boolean didUnlock(byte[] payload) {
        return containsData(payload) && (payload[OUTCOME] & 0xFF) == UNLOCKED;
    }

    /** Why the lock unlocked (reason byte of an "unlocked" payload). */
    public static DetailedUnlockReason DetailedUnlockReason(byte[] payload) {
        return containsData(payload)
                ? com.telnodex.assaabloymodule.payload.helper.DetailedUnlockReason.fromCode(payload[REASON] & 0xFF)
                : com.telnodex.assaabloymodule.payload.helper.DetailedUnlockReason.UNKNOWN;
    }

    /** Why the lock did not unlock (reason byte of a "did not unlock" payload). */
    public static DetailedDidNotUnlockReason DetailedDidNotUnlockReason(byte[] payload) {
        return containsData(payload)
                ? com.telnodex.assaabloymodule.payload.helper.DetailedDidNotUnlockReason.fromCode(payload[REASON] & 0xFF)
                : com.telnodex.assaabloymodule.payload.helper.DetailedDidNotUnlockReason.UNKNOWN;
    }
}
