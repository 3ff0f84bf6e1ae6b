/*
 * Callbacks through which the GATT server obtains and releases peer sessions and reports server
 * and state events.
 */
package app.keystore;

import com.assaabloy.mobilekeys.api.ble.SessionState;

public interface SessionHost {

    BleTransport findSession(PeerDevice config);

    void onServerStarted();

    void releaseSession(PeerDevice config);

    void onSessionClosed();

    void onStateChanged(SessionState nextState);
}
