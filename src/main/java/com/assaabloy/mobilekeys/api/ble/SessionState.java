package com.assaabloy.mobilekeys.api.ble;

/**
 * Steps of a BLE session with a reader, as GattConnection (central side), GattServerManager
 * (peripheral side) and BleSession report them.
 */
public enum SessionState {
    CLOSED,
    CONNECTING,
    REQUEST_CONNECTION_PRIORITY,
    CONNECTED,
    DISCOVERING,
    DISCOVERED,
    REQUESTING_MTU_UPDATE,
    MTU_UPDATED,
    SUBSCRIBING,
    SUBSCRIBED,
    UNSUBSCRIBED,
    TRANSMIT,
    RECEIVE,
    TIMEOUT,
    DISCONNECTING,
    DISCONNECTED;

    /** A session in a final state has no connection open or coming up. */
    public boolean isFinal() {
        return this == CLOSED || this == DISCONNECTED;
    }

    /**
     * A link lost while the connection was still being set up (before any fragment was sent or
     * received) may be connected again from scratch.
     */
    public boolean canReconnect() {
        return ordinal() >= CONNECTING.ordinal() && ordinal() <= SUBSCRIBING.ordinal();
    }
}
