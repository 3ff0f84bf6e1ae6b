// Stand-in for com.google.gson.b.a: not gson (no gson release has this class), but the TLV tag
// writer of the Calrolix card-manager library, which its obfuscator moved under this name
// (outside code, no registry serves it). Only a(tag, buffer, offset), which AppletManager calls.
package com.google.gson.b;

public final class a {

    private a() {
    }

    /**
     * Writes the tag at offset, in two bytes when it is above 0xFF (0x9F08), else in one (a byte
     * argument such as (byte) 0x80 arrives sign-extended and is written as 80). Returns the offset
     * after the tag.
     */
    public static int a(int tag, byte[] buffer, int offset) {
        if (tag > 0xFF) {
            buffer[offset++] = (byte) (tag >> 8);
        }
        buffer[offset++] = (byte) tag;
        return offset;
    }
}
