/*
 * Immutable pairing of a scanned device's address, the advertised service UUID and its parsed
 * opening advertisement. The version and RSSI configuration getters read straight from that
 * advertisement, so they throw NullPointerException if it was passed as null.
 */
package app.keystore;

import com.assaabloy.mobilekeys.api.ble.RssiConfiguration;

import java.util.UUID;

/**
 * Simple container for the key properties of a scanned device
 */
public class ScanResult {
    private final OpeningAdvertisement peripheral;
    private final UUID serviceUuid;
    private final String address;

    public ScanResult(UUID serviceUuid, OpeningAdvertisement opening, String address) {
        this.serviceUuid = serviceUuid;
        this.peripheral = opening;
        this.address = address;
    }

    public UUID getServiceUuid() {
        return serviceUuid;
    }

    public OpeningAdvertisement getPeripheral() {
        return peripheral;
    }

    public ProtocolVersion getAdvertisementData() {
        return peripheral.getVersion();
    }

    public RssiConfiguration getRssiConfiguration() {
        return peripheral.getRssiConfiguration();
    }

    public String getAddress() {
        return address;
    }
}
