// Stand-in for com.calrolix.utilities.TlvParser (Calrolix SDK, outside code, no registry serves
// it): parse walks BER-TLV data and hands each element to onTlv, as the card manager expects.
package com.calrolix.utilities;

public abstract class TlvParser {

    /**
     * Walks the TLVs in buf[offset, offset + length): tags of one byte, or two when the low five
     * bits of the first are set (9F 08 gives 0x9F08); lengths of one byte, or 81 xx / 82 xx xx.
     * onTlv gets the tag, the value length, buf and the value's offset.
     */
    public void parse(byte[] buf, int offset, int length) {
        int at = offset;
        int end = offset + length;
        while (at < end) {
            int tag = buf[at++] & 0xFF;
            if ((tag & 0x1F) == 0x1F) {
                tag = (tag << 8) | (buf[at++] & 0xFF);
            }
            int len = buf[at++] & 0xFF;
            if (len == 0x81) {
                len = buf[at++] & 0xFF;
            } else if (len == 0x82) {
                len = ((buf[at] & 0xFF) << 8) | (buf[at + 1] & 0xFF);
                at += 2;
            }
            onTlv(tag, len, buf, at);
            at += len;
        }
    }

    public abstract void onTlv(int tag, int len, byte[] value, int offset);
}
