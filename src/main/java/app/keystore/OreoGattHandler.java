/*
 * Extends GattConnector and, on API 26 and up, connects through the overload that passes the
 * settings' transport and PHY flags along with the auto-connect flag.
 */
package app.keystore;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;

import com.assaabloy.mobilekeys.api.ble.util.UuidPair;

import java.util.Map;

@TargetApi(26)
public class   OreoGattHandler extends GattConnector {


    public OreoGattHandler(Context context, TaskExecutor taskExecutor, Map<Integer, UuidPair> mUuidMap, ProtocolEventListener protocolListener, ConnectionSettings mConfig, ConnectionSettings.AutoConnectMode trigger) {
        super(context, taskExecutor, mUuidMap, protocolListener, mConfig, trigger);
    }

    @Override
    public BluetoothGatt connectGatt(BluetoothDevice btDevice, GattCallback callback) {
        // transportFlags and physicalFlags go to the platform unchanged, so they must hold valid
        // transport and PHY constants.
        return btDevice.connectGatt(getContext(), getConfig().autoConnect(), callback, getConfig().transportFlags(), getConfig().physicalFlags());
    }
}
