package com.assaabloy.mobilekeys.api.hce;

/** Told when an HCE (NFC card emulation) session opens, closes or reports. */
public interface HceConnectionListener {
    void onHceSessionOpened();
    void onHceSessionClosed(int reason);
    void onHceSessionInfo(HceConnectionEvent.HceConnectionInfoType hceConnectionInfoType);
}
