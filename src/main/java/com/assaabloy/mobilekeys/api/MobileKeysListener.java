package com.assaabloy.mobilekeys.api;

/** Told when the endpoint's keys change. */
public interface MobileKeysListener {
    void onMobileKeysChanged(int changeType);
}
