/*
 * Per-device callbacks for APDU receipt, completion and error, plus session state changes;
 * onApduReceived returns a boolean.
 */
package app.keystore;

import com.assaabloy.mobilekeys.api.ble.Device;
import com.assaabloy.mobilekeys.api.ble.SessionState;

public interface ProtocolEventListener {
    boolean onApduReceived(Device info, int flags);

    void onApduComplete(Device info, SessionState state);

    void onApduError(Device info, SessionState state);

    void onSessionStateChanged(SessionState state);
}
