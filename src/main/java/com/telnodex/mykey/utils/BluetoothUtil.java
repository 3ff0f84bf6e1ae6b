package com.telnodex.mykey.utils;

import android.bluetooth.BluetoothAdapter;

/**
 * The phone's Bluetooth adapter: whether it is on, and turning it on or off.
 */
public final class BluetoothUtil {

    private BluetoothUtil() {
    }

    /**
     * @return true when the device has a Bluetooth adapter and it is on
     */
    public static boolean isBluetoothEnable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Turns the adapter on or off when it is not already in that state (needs BLUETOOTH_ADMIN).
     *
     * @return true when the change was started or nothing had to change, false without an adapter
     * or when the system refused it
     */
    public static boolean setBluetooth(boolean enable) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return false;
        }
        boolean isEnabled = adapter.isEnabled();
        if (enable && !isEnabled) {
            return adapter.enable();
        }
        else if (!enable && isEnabled) {
            return adapter.disable();
        }
        return true;
    }
}
