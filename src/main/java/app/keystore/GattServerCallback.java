/*
 * Receives Android GATT server events and hands them to a GattServerManager. Each event becomes a
 * small Runnable posted to the TaskExecutor, so the manager runs on that executor rather than on
 * the callback thread, while any required GATT response is sent at once from the callback itself.
 * The executor is held through a WeakReference, so this callback does not keep it reachable.
 * setGattServer must be called before any request that needs a response arrives.
 */
package app.keystore;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothProfile;

import java.lang.ref.WeakReference;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GattServerCallback extends GattServerLogger {
    private static final Logger LOG = LoggerFactory.getLogger(GattServerCallback.class);

    private final WeakReference<TaskExecutor> serviceRef;
    private final GattServerManager listener;

    private BluetoothGattServer gattServer;

    /**
     * Static accessor that the local Runnable classes use to reach the manager.
     */
    public static GattServerManager getListener(GattServerCallback gattServerCallback) {
        return gattServerCallback.listener;
    }

    public GattServerCallback(final TaskExecutor taskExecutor, final GattServerManager listener) {
        serviceRef = new WeakReference<>(taskExecutor);
        this.listener = listener;
    }

    public void setGattServer(BluetoothGattServer gattServer) {
        this.gattServer = gattServer;
    }

    @Override
    public void onConnectionStateChange(BluetoothDevice device, int status, final int newState) {
        super.onConnectionStateChange(device, status, newState);
        class ConnectionStateTask implements Runnable {

            @Override
            public void run() {
                switch (newState) {
                    case BluetoothProfile.STATE_CONNECTED:
                        getListener(GattServerCallback.this).onDeviceConnected(device);
                        break;
                    case BluetoothProfile.STATE_DISCONNECTED:
                        getListener(GattServerCallback.this).onDeviceDisconnected(device);
                        break;
                }
            }
        }
        serviceRef.get().post(new ConnectionStateTask());
    }

    @Override
    public void onMtuChanged(final BluetoothDevice device, final int mtu) {
        LOG.debug("onMtuChanged, value: " + mtu);
        class MtuChangedTask implements Runnable {

            @Override
            public void run() {
                getListener(GattServerCallback.this).onFragmentAcked(device, mtu);
            }
        }
        serviceRef.get().post(new MtuChangedTask());
    }

    @Override
    public void onDescriptorWriteRequest(final BluetoothDevice device, int requestId, BluetoothGattDescriptor descriptor,
            boolean preparedWrite, boolean responseNeeded, final int offset, final byte[] value) {
        super.onDescriptorWriteRequest(device, requestId, descriptor, preparedWrite, responseNeeded, offset, value);
        if (Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, value)) {
            LOG.debug("Subscribe device to notifications: " + device);

            class SubscribeTask implements Runnable {

                @Override
                public void run() {
                    getListener(GattServerCallback.this).onNotificationsSubscribed(device);
                    getListener(GattServerCallback.this).onReadyToReceive(device);
                }
            }
            serviceRef.get().post(new SubscribeTask());
        } else if (Arrays.equals(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE, value)) {
            LOG.debug("Unsubscribe device from notifications: " + device);

            class UnsubscribeTask implements Runnable {

                @Override
                public void run() {
                    getListener(GattServerCallback.this).onNotificationsUnsubscribed(device);
                }
            }
            serviceRef.get().post(new UnsubscribeTask());
        }
        // The response echoes the written value with offset 0, and the descriptor keeps that value
        // locally.
        if (responseNeeded) {
            LOG.debug("Sending response");
            descriptor.setValue(value);
            gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, 0, value);
        }
    }

    @Override
    public void onCharacteristicWriteRequest(final BluetoothDevice device, final int requestId,
            BluetoothGattCharacteristic characteristic, boolean preparedWrite, boolean responseNeeded, final int offset,
            final byte[] initialValue) {
        // The raw value is posted to the manager as one packet. A requested response is sent
        // before the manager has processed the packet and echoes the value at the request's
        // offset.
        super.onCharacteristicWriteRequest(device, requestId, characteristic, preparedWrite, responseNeeded, offset, initialValue);

        class CharacteristicWriteTask implements Runnable {
            @Override
            public void run() {
                getListener(GattServerCallback.this).onPacketReceived(device, initialValue);
            }
        }
        serviceRef.get().post(new CharacteristicWriteTask());
        if (responseNeeded) {
            LOG.debug("Sending response");
            gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, initialValue);
        }
    }

    @Override
    public void onNotificationSent(BluetoothDevice device, final int status) {
        super.onNotificationSent(device, status);

        class NotificationSentTask implements Runnable {

            @Override
            public void run() {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    getListener(GattServerCallback.this).onReadyToReceive(device);
                }
            }
        }
        serviceRef.get().post(new NotificationSentTask());
    }
}
