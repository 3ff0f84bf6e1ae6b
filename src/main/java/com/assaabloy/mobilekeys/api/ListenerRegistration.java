package com.assaabloy.mobilekeys.api;

import java.util.List;

/**
 * Keeps one listener registered in the SDK's list of listeners of its kind; registering another
 * replaces it, unregisterReceiver takes it off again.
 */
public abstract class ListenerRegistration<L> {

    private final List<L> listeners;
    private L listener;

    protected ListenerRegistration(List<L> listeners) {
        this.listeners = listeners;
    }

    public void registerReceiver(L listener) {
        unregisterReceiver();
        this.listener = listener;
        listeners.add(listener);
    }

    public void unregisterReceiver() {
        if (listener != null) {
            listeners.remove(listener);
            listener = null;
        }
    }
}
