/*
 * Abstracts one Bluetooth LE link to a Device: connecting, raw byte writes and reads, state checks
 * and priority.
 */
package app.keystore;

import com.assaabloy.mobilekeys.api.ble.Device;

public interface BleTransport {

    boolean connect(Device device);

    void disconnect();

    void write(byte[] value);

    byte[] read();

    boolean isReady();

    boolean isConnected();

    void setPriority(int priority);
}
