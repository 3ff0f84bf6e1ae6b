package com.assaabloy.mobilekeys.common.tools;

/** Byte array helpers. */
public final class ByteUtils {
    private ByteUtils() {
    }

    /** The first array followed by the second. */
    public static byte[] join(byte[] first, byte[] second) {
        byte[] out = new byte[first.length + second.length];
        System.arraycopy(first, 0, out, 0, first.length);
        System.arraycopy(second, 0, out, first.length, second.length);
        return out;
    }
}
