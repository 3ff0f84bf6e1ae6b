package app.keystore;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;

import com.assaabloy.mobilekeys.api.ble.util.UuidPair;

import java.util.Map;

/**
 * GATT handler for platforms before API 21: plain connectGatt, no MTU exchange (fragments stay
 * sized to the default MTU) and no connection priority. Later handlers override the three
 * platform steps.
 */
public class LegacyGattHandler extends GattConnection {

    public LegacyGattHandler(Context context, TaskExecutor taskExecutor, Map<Integer, UuidPair> uuidMap,
                             ProtocolEventListener protocolListener, ConnectionSettings config,
                             ConnectionSettings.AutoConnectMode trigger) {
        super(context, taskExecutor, uuidMap, protocolListener, config, trigger);
    }

    @Override
    public BluetoothGatt connectGatt(BluetoothDevice btDevice, GattCallback callback) {
        return btDevice.connectGatt(getContext(), getConfig().autoConnect(), callback);
    }

    @Override
    public boolean requestMtu(BluetoothGatt gatt) {
        return requestMtuUpdate(gatt);
    }

    @Override
    public void setConnectionPriority(BluetoothGatt gatt, int priority) {
        updateConnectionPriority(gatt, priority);
    }

    /** Called with the MTU the peer agreed to. */
    @Override
    public void onTransportError(int mtu) {
        setProtocolPriority(mtu);
    }

    /** Returns whether an MTU exchange was started; none is before API 21. */
    public boolean requestMtuUpdate(BluetoothGatt gatt) {
        return false;
    }

    public void updateConnectionPriority(BluetoothGatt gatt, int priority) {
    }

    public void setProtocolPriority(int mtu) {
    }
}
