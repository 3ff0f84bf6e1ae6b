package app.keystore;

import com.assaabloy.mobilekeys.api.ble.SessionState;

/**
 * Callbacks for APDU exchange progress and session state changes.
 */
public interface ProtocolEventListener {
    boolean onApduReceived(ApduInfo info, int flags);

    void onApduComplete(ApduInfo info, SessionState state);

    void onApduError(ApduInfo info, SessionState state);

    void onSessionStateChanged(SessionState state);
}
