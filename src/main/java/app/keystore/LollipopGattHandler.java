/*
 * Adds API 21 GATT calls on top of LegacyGattHandler: connecting with the configured auto-connect
 * flag, optional MTU negotiation and connection-priority requests. Before calling the platform,
 * each request records a session state.
 */
package app.keystore;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;

import com.assaabloy.mobilekeys.api.ble.SessionState;
import com.assaabloy.mobilekeys.api.ble.util.GattErrors;
import com.assaabloy.mobilekeys.api.ble.util.UuidPair;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TargetApi(21)
public class LollipopGattHandler extends LegacyGattHandler {

    private static final Logger LOG = LoggerFactory.getLogger(LollipopGattHandler.class);

    public LollipopGattHandler(Context context, TaskExecutor taskExecutor, Map<Integer, UuidPair> mUuidMap, ProtocolEventListener protocolListener, ConnectionSettings mConfig, ConnectionSettings.AutoConnectMode trigger) {
        super(context, taskExecutor, mUuidMap, protocolListener, mConfig, trigger);
    }

    @Override
    public BluetoothGatt connectGatt(BluetoothDevice btDevice, GattCallback callback) {
        // The three-argument connectGatt takes no transport or PHY flags; OreoGattHandler supplies
        // those on API 26.
        return btDevice.connectGatt(getContext(), getConfig().autoConnect(), callback);
    }

    @Override
    public boolean requestMtuUpdate(BluetoothGatt btGatt) {
        // When the settings disable MTU negotiation, this returns false and leaves the session
        // state unchanged. Otherwise it returns requestMtu's result, which is true only if the
        // platform accepted the request.
        if (getConfig().shouldNegotiateMtu()) {
            LOG.debug("Request to update MTU: {}", MAX_MTU);
            setSessionState(SessionState.REQUESTING_MTU_UPDATE);

            return btGatt.requestMtu(MAX_MTU);
        }

        return false;
    }

    @Override
    public void updateConnectionPriority(BluetoothGatt btGatt, int priority) {
        // NO_VALUE (-1) means no priority is configured, so neither the session state change nor
        // the platform request happens.
        if (priority != ConnectionSettings.NO_VALUE) {
            LOG.debug("Requesting connection priority: {}", GattErrors.connectionPriorityToString(priority));
            setSessionState(SessionState.REQUEST_CONNECTION_PRIORITY);
            btGatt.requestConnectionPriority(priority);
        }
    }

    @Override
    public void setProtocolPriority(int priority) {
        // Forwards the priority to the object returned by getProtocol rather than to the GATT
        // connection.
        getProtocol().setPriority(priority);
    }
}
