package com.assaabloy.mobilekeys.api.ble;

/** Parameters of a reader connection. */
public class ReaderConnectionParams {
    private int connectionTimeout;

    public int getConnectionTimeout() { return connectionTimeout; }

    public void setConnectionTimeout(int connectionTimeout) { this.connectionTimeout = connectionTimeout; }
}
