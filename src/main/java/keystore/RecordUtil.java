package keystore;

/**
 * Helpers for the records {@link KeyStoreApplet} keeps in its pages. A record is a BER-TLV: a one
 * or two byte tag (two when the low five bits of the first byte are all set), a length (one byte
 * below 0x80, else 0x81 or 0x82 followed by one or two length bytes), then the value.
 */
public final class RecordUtil {

    private static final short CRC_POLYNOMIAL = 0x1021;
    private static final short CRC_START = (short) 0xFFFF;

    private RecordUtil() {
    }

    /** The record's tag: 0x9F08 for a record starting 9F 08, 0x61 for one starting 61. */
    public static short readValue(byte[] buf, short offset) {
        short tag = (short) (buf[offset] & 0xFF);
        if ((tag & 0x1F) == 0x1F) {
            tag = (short) ((tag << 8) | (buf[(short) (offset + 1)] & 0xFF));
        }
        return tag;
    }

    /** Bytes taken by the record's tag and length fields. */
    public static short headerLength(byte[] buf, short offset) {
        short tagLength = (short) ((buf[offset] & 0x1F) == 0x1F ? 2 : 1);
        byte first = buf[(short) (offset + tagLength)];
        short lengthLength;
        if (first == (byte) 0x81) {
            lengthLength = 2;
        } else if (first == (byte) 0x82) {
            lengthLength = 3;
        } else {
            lengthLength = 1;
        }
        return (short) (tagLength + lengthLength);
    }

    /** The length of the record's value. */
    public static short bodyLength(byte[] buf, short offset) {
        short at = (short) (offset + ((buf[offset] & 0x1F) == 0x1F ? 2 : 1));
        byte first = buf[at];
        if (first == (byte) 0x81) {
            return (short) (buf[(short) (at + 1)] & 0xFF);
        }
        if (first == (byte) 0x82) {
            return (short) (((buf[(short) (at + 1)] & 0xFF) << 8) | (buf[(short) (at + 2)] & 0xFF));
        }
        return (short) (first & 0xFF);
    }

    /** CRC-16 (polynomial 0x1021) over {@code length} bytes, starting from {@code seed}. */
    public static short hashRange(byte[] buf, short offset, short length, short seed) {
        int crc = seed & 0xFFFF;
        for (short i = 0; i < length; i++) {
            crc ^= (buf[(short) (offset + i)] & 0xFF) << 8;
            for (byte bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ CRC_POLYNOMIAL : crc << 1;
            }
            crc &= 0xFFFF;
        }
        return (short) crc;
    }

    /** CRC-16 of the whole record (header and value) at {@code offset}. */
    public static short checksum(byte[] buf, short offset) {
        short total = (short) (headerLength(buf, offset) + bodyLength(buf, offset));
        return hashRange(buf, offset, total, CRC_START);
    }

    /**
     * out[outOffset + i] = a[aOffset + i] ^ b[bOffset + i] for {@code length} bytes; the buffers
     * may be the same array. Returns outOffset + length.
     */
    public static short xor(byte[] a, short aOffset, byte[] b, short bOffset, byte[] out, short outOffset, short length) {
        for (short i = 0; i < length; i++) {
            out[(short) (outOffset + i)] = (byte) (a[(short) (aOffset + i)] ^ b[(short) (bOffset + i)]);
        }
        return (short) (outOffset + length);
    }
}
