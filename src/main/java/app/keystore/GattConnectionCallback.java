/*
 * Receives the BluetoothGatt object once a GATT connection is established.
 */
package app.keystore;

import android.bluetooth.BluetoothGatt;

public interface GattConnectionCallback {

    void onGattConnected(BluetoothGatt gatt);

}
