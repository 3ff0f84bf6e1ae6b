package com.assaabloy.mobilekeys.api;

import com.assaabloy.seos.access.SessionParameters;

import java.util.List;

/** The SDK's key store and endpoint operations (implemented in app.keystore). */
public interface MobileKeys {
    /** Parameters of the administrative Seos session that lists keys and reads the endpoint. */
    SessionParameters ADMIN_SESSION_PARAMS = new SessionParameters();

    List<MobileKey> listMobileKeys() throws MobileKeysException;
    void addListener(MobileKeysListener listener);
    void removeListener(MobileKeysListener listener);
    void endpointSetup(MobileKeysCallback callback, String invitationCode);
    void endpointUpdate(MobileKeysCallback callback);
    void applicationStartup(MobileKeysCallback callback);
    EndpointInfo getEndpointInfo() throws MobileKeysException;
}
