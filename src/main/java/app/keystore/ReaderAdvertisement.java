package app.keystore;

/**
 * A reader's BLE advertisement found by a scan: the reader's address, signal strength, raw scan
 * record and when it was received. Scanners take one with create (or fromScan), hand it to their
 * ScanListener and give it back with recycle (or deliver), so a listener must copy what it keeps.
 */
public class ReaderAdvertisement {
    private static final int MAX_POOL_SIZE = 16;
    private static final java.util.ArrayDeque<ReaderAdvertisement> POOL = new java.util.ArrayDeque<>();

    private String address;
    private int rssi;
    private byte[] scanRecord;
    private long timestampMillis;
    private long elapsedRealtimeMillis;

    private ReaderAdvertisement() {
    }

    public static ReaderAdvertisement create(String address, int rssi, byte[] scanRecord, long timestampMillis,
                                             long elapsedRealtimeMillis) {
        ReaderAdvertisement advertisement;
        synchronized (POOL) {
            advertisement = POOL.poll();
        }
        if (advertisement == null) {
            advertisement = new ReaderAdvertisement();
        }
        advertisement.address = address;
        advertisement.rssi = rssi;
        advertisement.scanRecord = scanRecord;
        advertisement.timestampMillis = timestampMillis;
        advertisement.elapsedRealtimeMillis = elapsedRealtimeMillis;
        return advertisement;
    }

    public static ReaderAdvertisement fromScan(String address, int rssi, byte[] scanRecord, long timestampMillis,
                                               long elapsedRealtimeMillis) {
        return create(address, rssi, scanRecord, timestampMillis, elapsedRealtimeMillis);
    }

    /** Clears this advertisement and keeps it for the next create. */
    public void recycle() {
        address = null;
        scanRecord = null;
        synchronized (POOL) {
            if (POOL.size() < MAX_POOL_SIZE) {
                POOL.push(this);
            }
        }
    }

    public void deliver() {
        recycle();
    }

    public String getAddress() {
        return address;
    }

    public int getRssi() {
        return rssi;
    }

    public byte[] getScanRecord() {
        return scanRecord;
    }

    public long getTimestampMillis() {
        return timestampMillis;
    }

    public long getElapsedRealtimeMillis() {
        return elapsedRealtimeMillis;
    }
}
