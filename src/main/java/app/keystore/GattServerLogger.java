/*
 * Turns GATT server callbacks into trace-level log lines and does nothing else. Every override
 * only writes a log line; none responds to a read or write request or changes any state. Status
 * and state codes are converted to readable text through GattErrors before logging. Because SLF4J
 * formats parameterized messages only when trace is enabled, the callbacks cost little when
 * tracing is off.
 */
package app.keystore;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;

import com.assaabloy.mobilekeys.api.ble.util.GattErrors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs all callbacks.
 */
public class GattServerLogger extends BluetoothGattServerCallback {
    private static final Logger log = LoggerFactory.getLogger(GattServerLogger.class);

    public GattServerLogger() {
    }

    @Override
    public void onConnectionStateChange(final BluetoothDevice device, final int status, final int newState) {
        // Only the device address is logged here, while other callbacks log the whole device. The
        // status goes through the connection-specific converter and newState through the state
        // converter, whereas the other callbacks use gattStatusToMessage.
        log.trace("onConnectionStateChange {} state: {} status: {}",
                device.getAddress(), GattErrors.connectionStateToString(newState),
                GattErrors.gattConnectionStatusToMessage(status));
    }

    @Override
    public void onDescriptorReadRequest(final BluetoothDevice device, final int requestId, final int offset,
                                        final BluetoothGattDescriptor descriptor) {
        // No response is sent for the request, so the requestId and offset are recorded only for
        // diagnosis.
        log.trace("onDescriptorReadRequest() called with: device = {}, requestId = {}, offset = {}, descriptor = {}",
                device, requestId, offset, descriptor);
    }

    @Override
    public void onServiceAdded(final int status, final BluetoothGattService service) {
        // The service is logged alongside the add status, which reports whether an earlier
        // addService call succeeded.
        log.trace("onServiceAdded {}, status {}", service, GattErrors.gattStatusToMessage(status));
    }

    @Override
    public void onExecuteWrite(BluetoothDevice device, int requestId, boolean execute) {
        log.trace("onExecuteWrite() called with: device = {}, requestId = {}, execute = {}", device, requestId, execute);
    }

    @Override
    public void onCharacteristicReadRequest(final BluetoothDevice device, final int requestId, final int offset,
                                            final BluetoothGattCharacteristic characteristic) {
        log.trace("onCharacteristicReadRequest() called with: device = {}, requestId = {}, offset = {}," +
                        " characteristic = {}",
                device, requestId, offset, characteristic);
    }

    @Override
    public void onCharacteristicWriteRequest(final BluetoothDevice device, final int requestId,
                                             final BluetoothGattCharacteristic characteristic, final boolean preparedWrite,
                                             final boolean responseNeeded, final int offset, final byte[] value) {
        // The raw value array is passed as a placeholder argument, so it is formatted only when
        // trace logging is enabled.
        log.trace("onCharacteristicWriteRequest() called with: device = {}, requestId = {}, characteristic = {}," +
                        " preparedWrite = {}, responseNeeded = {}, offset = {}, value = {}",
                device, requestId, characteristic, preparedWrite, responseNeeded, offset, value);
    }

    @Override
    public void onNotificationSent(BluetoothDevice device, int status) {
        // The status reports the outcome of a notification sent earlier by this server.
        log.trace("onNotificationSent() called with: device = {}, status = {}", device,
                GattErrors.gattStatusToMessage(status));
    }

    @Override
    public void onDescriptorWriteRequest(final BluetoothDevice device, final int requestId,
                                         final BluetoothGattDescriptor descriptor, final boolean preparedWrite,
                                         final boolean responseNeeded, final int offset, final byte[] value) {
        // This is where a client's write to a descriptor, such as a notification subscription,
        // would show up in the trace.
        log.trace("onDescriptorWriteRequest() called with: device = {}, requestId = {}, descriptor = {}," +
                        " preparedWrite = {}, responseNeeded = {}, offset = {}, value = {}",
                device, requestId, descriptor, preparedWrite, responseNeeded, offset, value);
    }

    /**
     * This is not an override of BluetoothGattServerCallback, so it runs only when other code
     * calls it explicitly. The message text still uses the onConnectionUpdated name, which keeps
     * log searches consistent with the other callbacks.
     */
    public void logConnectionUpdated(final BluetoothDevice device, final int interval, final int latency,
                                              final int timeout, final int status) {
        log.trace("onConnectionUpdated() called " +
                        "with: gatt = {}, interval = {}, latency = {}, timeout = {}, status = {}",
                device, interval, latency, timeout, GattErrors.gattStatusToMessage(status));
    }

}
