/*
 * Tracks one BLE reader device. Each accepted RSSI reading goes into an RssiTracker, and the
 * tracker's smoothed value drives a coarse movement state of towards, away or static.
 * updateFromScan takes the reading and timestamps from a scan advertisement, refreshes the name
 * and then records the reading. Identity rests on the hardware address alone.
 */
package app.keystore;

import com.assaabloy.mobilekeys.api.ble.Device;
import com.assaabloy.mobilekeys.api.ble.Movement;
import com.assaabloy.mobilekeys.api.ble.RssiSensitivity;

public class PeripheralDevice extends Device {
    // Threshold to consider movement as intentional (not noise)
    private static final int MOVEMENT_THRESHOLD = 15;

    public final OpeningAdvertisement peripheral;
    private final RssiTracker rssiFilter = new RssiTracker();
    private boolean seen = false;
    private Movement movement = Movement.STATIC;
    /**
     * Starts at Integer.MIN_VALUE so the first negative smoothed reading yields a huge positive
     * delta and reports TOWARDS; for example -60 minus MIN_VALUE is 2147483588, which still fits
     * in an int.
     */
    private int lastRssi = Integer.MIN_VALUE;

    public PeripheralDevice(String hardwareAddress, String name, OpeningAdvertisement openingAdvertisement) {
        super(hardwareAddress, name);
        this.peripheral = openingAdvertisement;
    }

    public OpeningAdvertisement getPeripheral() {
        return peripheral;
    }

    public RssiTracker getRssiFilter() {
        return rssiFilter;
    }

    public Movement getMovement() {
        return movement;
    }

    public void recordRssi(int rssi, long timestampMillis, long elapsedRealtimeMillis, RssiSensitivity rssiSensitivity) {
        // Only negative rssi values are taken into account
        if (rssi < 0) {
            rssiFilter.update(rssi, timestampMillis, elapsedRealtimeMillis, rssiSensitivity);
            updateMovement(rssiFilter.getSmoothedRssi());
        }
    }

    public void updateFromScan(ReaderAdvertisement scanResult, String name, RssiSensitivity rssiSensitivity) {
        int rssi = scanResult.getRssi();
        long timestampMillis = scanResult.getTimestampMillis();
        long elapsedRealtimeMillis = scanResult.getElapsedRealtimeMillis();
        setName(name);
        recordRssi(rssi, timestampMillis, elapsedRealtimeMillis, rssiSensitivity);
    }

    /**
     * Movement is judged against the last reading that crossed the threshold, not the previous
     * one. From -70, a reading of -50 (delta 20) gives TOWARDS and becomes the anchor; a following
     * -55 (delta -5) gives STATIC while the anchor stays -50, so slow drifts add up until they
     * cross 15.
     */
    private void updateMovement(int rssi) {
        int rssiDelta = rssi - lastRssi;
        if (rssiDelta > MOVEMENT_THRESHOLD) {
            movement = Movement.TOWARDS;
            lastRssi = rssi; // Only update on significant movement
        } else if (rssiDelta < -MOVEMENT_THRESHOLD) {
            movement = Movement.AWAY;
            lastRssi = rssi;
        } else {
            movement = Movement.STATIC;
        }
    }

    // equals() and hashCode() based only on the address
    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof PeripheralDevice)) return false;
        PeripheralDevice that = (PeripheralDevice) other;
        // Only compare addresses, not name or other mutable fields
        return super.address().equals(that.address());
    }

    @Override
    public int hashCode() {
        return address().hashCode();
    }

    @Override
    public String toString() {
        return "PeripheralDevice{" +
                "address='" + address() + '\'' +
                ", name='" + getName() + '\'' +
                '}';
    }

    public boolean isSeen() {
        return seen;
    }

    public void markSeen() {
        this.seen = true;
    }
}
