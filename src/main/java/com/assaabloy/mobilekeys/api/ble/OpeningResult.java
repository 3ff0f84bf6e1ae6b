/*
 * Holds an opening's type, status and reader payload, each set once in the constructor.
 */
package com.assaabloy.mobilekeys.api.ble;

/** Result of a finished opening: status and the reader's status payload. */
public class OpeningResult {
    private final OpeningType openingType;
    private final OpeningStatus openingStatus;
    private final byte[] statusPayload;

    public OpeningResult(OpeningType openingType, OpeningStatus openingStatus, byte[] statusPayload) {
        this.openingType = openingType;
        this.openingStatus = openingStatus;
        this.statusPayload = statusPayload;
    }

    public OpeningType getOpeningType() { return openingType; }

    public OpeningStatus getOpeningStatus() { return openingStatus; }

    /**
     * Returns the stored array itself, so a caller's changes to it show in this result.
     */
    public byte[] getStatusPayload() { return statusPayload; }
}
