package app.keystore;

import android.content.Context;
import android.os.Build;

public class GattServerFactory {
    public BleService createGattServer(TaskExecutor taskExecutor, Context context, SessionHost sessionHost, ScanSettings serverCallback) {
        // Below API 21 this always throws.
        if (Build.VERSION.SDK_INT < 21) {
            // Reflects over the VERSION_CODES fields only to name the version in the message.
            String code = Build.VERSION_CODES.class.getFields()[android.os.Build.VERSION.SDK_INT + 1].getName();
            throw new IllegalStateException(String.format("Being GATT server is not supported on %s", code));
        }

        return new GattServerManager(taskExecutor, context, sessionHost, serverCallback);
    }
}
