package com.assaabloy.mobilekeys.api.internal;

import com.assaabloy.mobilekeys.api.MobileKeys;

/** Builds the SDK's MobileKeys (app.keystore.KeysFactory). */
public interface MobileKeysFactory {
    MobileKeys getMobileKeys();
}
