package app.keystore;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

/** Reads a raw BLE advertisement (length, type, data structures). */
public final class ScanRecordParser {
    private static final int INCOMPLETE_128_BIT_UUIDS = 0x06;
    private static final int COMPLETE_128_BIT_UUIDS = 0x07;

    private ScanRecordParser() {
    }

    /** The first 128-bit service UUID the record advertises, or null. */
    public static UUID extractServiceUuid(byte[] scanRecord) {
        int index = 0;
        while (scanRecord != null && index + 1 < scanRecord.length) {
            int length = scanRecord[index] & 0xFF;
            if (length == 0 || index + 1 + length > scanRecord.length) {
                break;
            }
            int type = scanRecord[index + 1] & 0xFF;
            if ((type == INCOMPLETE_128_BIT_UUIDS || type == COMPLETE_128_BIT_UUIDS) && length >= 17) {
                // Sent least significant byte first.
                ByteBuffer uuid = ByteBuffer.wrap(scanRecord, index + 2, 16).order(ByteOrder.LITTLE_ENDIAN);
                long least = uuid.getLong();
                long most = uuid.getLong();
                return new UUID(most, least);
            }
            index += 1 + length;
        }
        return null;
    }
}
