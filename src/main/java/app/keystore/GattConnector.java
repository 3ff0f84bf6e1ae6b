/*
 * Opens GATT client connections on API level 23 and up. It overrides only the connect step of
 * LollipopGattHandler; everything else comes from the parent, which also supplies the context and
 * configuration read here.
 */
package app.keystore;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Build;

import com.assaabloy.mobilekeys.api.ble.util.UuidPair;

import java.util.Map;

@TargetApi(Build.VERSION_CODES.M)
public class GattConnector extends LollipopGattHandler{

    public GattConnector(Context context, TaskExecutor executor,
                         Map<Integer, UuidPair> characteristics,
                         ProtocolEventListener protocolListener,
                         ConnectionSettings connectionSettings,
                         ConnectionSettings.AutoConnectMode behaviour) {
        super(context, executor, characteristics, protocolListener, connectionSettings, behaviour);
    }

    @Override
    public BluetoothGatt connectGatt(final BluetoothDevice device,
                                     final GattCallback gattCallback) {
        // Uses the connectGatt overload that takes a transport argument, available from API 23.
        // Both autoConnect and the transport flags come from the parent's configuration, so
        // changing behaviour means changing ConnectionSettings rather than this call.
        return device.connectGatt(
                getContext(),
                getConfig().autoConnect(),
                gattCallback,
                getConfig().transportFlags());
    }
}
