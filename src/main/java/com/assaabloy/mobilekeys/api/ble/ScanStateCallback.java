package com.assaabloy.mobilekeys.api.ble;

import android.content.Context;

import com.assaabloy.mobilekeys.api.ListenerRegistration;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registers one ScanStateListener with the SDK for the given context. The SDK's reader side tells every
 * registered listener; unregisterReceiver takes this object's listener off again.
 */
public class ScanStateCallback extends ListenerRegistration<ScanStateListener> {
    static final List<ScanStateListener> LISTENERS = new CopyOnWriteArrayList<>();

    public ScanStateCallback(Context context) {
        super(LISTENERS);
    }

    /** Tells every registered listener that the reader scan has started, or stopped. */
    public static void notifyScanning(boolean started) {
        for (ScanStateListener listener : LISTENERS) {
            if (started) {
                listener.onScanningStarted();
            } else {
                listener.onScanningStopped();
            }
        }
    }
}
