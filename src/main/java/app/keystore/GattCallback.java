package app.keystore;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

/**
 * The Android GATT callback of one GattConnection. Every event is handed on as a GattOperation
 * posted to the connection's TaskExecutor, so the connection runs on one thread; a
 * BleProtocolException thrown by a step ends the session through onGattConnected.
 */
public class GattCallback extends BluetoothGattCallback {
    private final TaskExecutor executor;
    private final GattConnection connection;

    public GattCallback(TaskExecutor executor, GattConnection connection) {
        this.executor = executor;
        this.connection = connection;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, final int status, final int newState) {
        executor.post(new GattOperation(gatt, connection) {
            @Override
            public void execute(BluetoothGatt gatt) {
                connection.onConnectionStateChanged(gatt, status, newState);
            }
        });
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, final int status) {
        executor.post(new GattOperation(gatt, connection) {
            @Override
            public void execute(BluetoothGatt gatt) {
                connection.onServicesDiscovered(gatt, status);
            }
        });
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, final int mtu, final int status) {
        executor.post(new GattOperation(gatt, connection) {
            @Override
            public void execute(BluetoothGatt gatt) {
                connection.onMtuChanged(gatt, mtu, status);
            }
        });
    }

    /** The subscription is written: the central may send its first fragment. */
    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        postWriteComplete(gatt);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        postWriteComplete(gatt);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // The value is taken now: the characteristic is reused for the next notification.
        final byte[] value = characteristic.getValue();
        executor.post(new GattOperation(gatt, connection) {
            @Override
            public void execute(BluetoothGatt gatt) {
                connection.onCharacteristicChanged(gatt, value);
            }
        });
    }

    private void postWriteComplete(BluetoothGatt gatt) {
        executor.post(new GattOperation(gatt, connection) {
            @Override
            public void execute(BluetoothGatt gatt) {
                connection.onWriteComplete(gatt);
            }
        });
    }
}
