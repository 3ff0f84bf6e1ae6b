package com.zenravel.ariane.kaba;

/**
 * The data a reader sends when it has read the card (IDC_MESSAGE): its first byte is the
 * reader's decision, 0x01 when it opens.
 */
class BLEDataHandler {

    private static final byte ACCESS_GRANTED = 0x01;

    private final byte[] contents;

    BLEDataHandler(byte[] contents) {
        this.contents = contents;
    }

    boolean isAccessGranted() {
        return contents != null && contents.length > 0 && contents[0] == ACCESS_GRANTED;
    }
}
