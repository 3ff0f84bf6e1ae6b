package com.assaabloy.mobilekeys.api;

import java.util.List;

/** The SDK's key store and endpoint operations (implemented in app.keystore). */
public interface MobileKeys {
    List<MobileKey> listMobileKeys() throws MobileKeysException;
    void addListener(MobileKeysListener listener);
    void endpointSetup(MobileKeysCallback callback, String invitationCode);
    void endpointUpdate(MobileKeysCallback callback);
    void applicationStartup(MobileKeysCallback callback);
    EndpointInfo getEndpointInfo() throws MobileKeysException;
}
