/*
 * Picks the GATT handler for the running Android version and passes the same arguments to each:
 * API 26 and up gets OreoGattHandler, 23 to 25 GattConnector, 21 and 22 LollipopGattHandler, and
 * anything older LegacyGattHandler.
 */
package app.keystore;

import android.content.Context;
import android.os.Build;

import com.assaabloy.mobilekeys.api.ble.util.UuidPair;

import java.util.Map;

public class GattHandlerFactory {
    public GattConnection createHandler(Context context, TaskExecutor taskExecutor, Map<Integer, UuidPair> uuidPairs, ProtocolEventListener protocolListener, ConnectionSettings config, ConnectionSettings.AutoConnectMode trigger) {
        // The checks run from newest to oldest, so each branch gets only the levels a higher
        // branch did not already take.
        return Build.VERSION.SDK_INT >= 26 ? new OreoGattHandler(context, taskExecutor, uuidPairs, protocolListener, config, trigger)
                : Build.VERSION.SDK_INT >= 23 ? new GattConnector(context, taskExecutor, uuidPairs, protocolListener, config, trigger)
                : Build.VERSION.SDK_INT >= 21 ? new LollipopGattHandler(context, taskExecutor, uuidPairs, protocolListener, config, trigger)
                : new LegacyGattHandler(context, taskExecutor, uuidPairs, protocolListener, config, trigger);
    }
}
