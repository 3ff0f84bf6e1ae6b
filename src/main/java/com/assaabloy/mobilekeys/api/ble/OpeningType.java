package com.assaabloy.mobilekeys.api.ble;

/** How an opening was started. */
public enum OpeningType {
    PROXIMITY,
    MOTION,
    SEAMLESS,
    APPLICATION_SPECIFIC,
    UNKNOWN;

    /**
     * This type's bit in the opening-types byte of a reader advertisement (see
     * app.keystore.OpeningAdvertisement): bits 0 to 3 in declaration order; bit 6 is reserved and
     * bit 7 is the flag bit. UNKNOWN has no bit.
     */
    public byte supportedBitMask() {
        return (byte) (this == UNKNOWN ? 0 : 1 << ordinal());
    }
}
