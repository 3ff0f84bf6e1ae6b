package com.assaabloy.mobilekeys.api.ble;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

/** Whether this phone can run the SDK's Bluetooth LE work now. */
public final class BleSupportHelper {

    private BleSupportHelper() {
    }

    /** The Bluetooth and location permissions the app declares for LE scans are granted. */
    public static boolean hasBlePermission(Context context) {
        return granted(context, Manifest.permission.BLUETOOTH)
                && granted(context, Manifest.permission.BLUETOOTH_ADMIN)
                && granted(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** The phone has a Bluetooth adapter and it is switched on. */
    public static boolean isBleEnabled(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
        return adapter != null && adapter.isEnabled();
    }

    private static boolean granted(Context context, String permission) {
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }
}
