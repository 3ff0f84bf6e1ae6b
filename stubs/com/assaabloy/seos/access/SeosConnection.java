/* Stand-in for the Seos access library (com.assaabloy.seos.access), not served by any registry: only the members app.keystore calls. */
package com.assaabloy.seos.access;

import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;

public class SeosConnection {
    public SeosConnection(SecureElementConnection connection) {
    }

    /** The library's secure-messaging handshake is not part of this stand-in. */
    public Session establishSession(SessionParameters parameters) throws SessionException {
        throw new SessionException("Seos access library not available");
    }
}
