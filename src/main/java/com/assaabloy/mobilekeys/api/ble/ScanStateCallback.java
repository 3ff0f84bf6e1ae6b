package com.assaabloy.mobilekeys.api.ble;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registers one ScanStateListener with the SDK for the given context. The SDK's reader side tells every
 * registered listener; unregisterReceiver takes this object's listener off again.
 */
public class ScanStateCallback {
    static final List<ScanStateListener> LISTENERS = new CopyOnWriteArrayList<>();

    private final Context context;
    private ScanStateListener listener;

    public ScanStateCallback(Context context) {
        this.context = context;
    }

    public void registerReceiver(ScanStateListener listener) {
        unregisterReceiver();
        this.listener = listener;
        LISTENERS.add(listener);
    }

    public void unregisterReceiver() {
        if (listener != null) {
            LISTENERS.remove(listener);
            listener = null;
        }
    }
}
