package com.assaabloy.mobilekeys.api.ble;

import android.content.Context;

import com.assaabloy.mobilekeys.api.ListenerRegistration;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registers one ReaderConnectionListener with the SDK for the given context. The SDK's reader side tells every
 * registered listener; unregisterReceiver takes this object's listener off again.
 */
public class ReaderConnectionCallback extends ListenerRegistration<ReaderConnectionListener> {
    static final List<ReaderConnectionListener> LISTENERS = new CopyOnWriteArrayList<>();

    public ReaderConnectionCallback(Context context) {
        super(LISTENERS);
    }
}
