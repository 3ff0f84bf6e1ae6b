package com.assaabloy.mobilekeys.api.hce;

import android.content.Context;

import com.assaabloy.mobilekeys.api.ListenerRegistration;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registers one HceConnectionListener with the SDK for the given context. The SDK's reader side tells every
 * registered listener; unregisterReceiver takes this object's listener off again.
 */
public class HceConnectionCallback extends ListenerRegistration<HceConnectionListener> {
    static final List<HceConnectionListener> LISTENERS = new CopyOnWriteArrayList<>();

    public HceConnectionCallback(Context context) {
        super(LISTENERS);
    }
}
