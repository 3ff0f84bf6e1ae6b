package com.assaabloy.mobilekeys.api.hce;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registers one HceConnectionListener with the SDK for the given context. The SDK's reader side tells every
 * registered listener; unregisterReceiver takes this object's listener off again.
 */
public class HceConnectionCallback {
    static final List<HceConnectionListener> LISTENERS = new CopyOnWriteArrayList<>();

    private final Context context;
    private HceConnectionListener listener;

    public HceConnectionCallback(Context context) {
        this.context = context;
    }

    public void registerReceiver(HceConnectionListener listener) {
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
