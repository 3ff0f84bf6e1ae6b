/*
 * Runs a BLE step as a Runnable against a fixed BluetoothGatt: subclasses implement execute, and
 * any BleProtocolException it throws is passed to onGattConnected on the callback, which
 * GattConnection uses to disconnect its active link.
 */
package app.keystore;

import android.bluetooth.BluetoothGatt;

public abstract class GattOperation implements Runnable {
    private final GattConnectionCallback callback;
    private final BluetoothGatt gatt;

    public GattOperation(BluetoothGatt gatt, GattConnectionCallback callback) {
        this.callback = callback;
        this.gatt = gatt;
    }

    public abstract void execute(BluetoothGatt gatt) throws BleProtocolException;

    @Override
    public void run() {
        try {
            execute(gatt);
        } catch (BleProtocolException e) {
            callback.onGattConnected(gatt);
        }
    }
}
