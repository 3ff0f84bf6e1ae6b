package com.assaabloy.mobilekeys.api.session;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;

/** A session with a selected applet that relays APDUs (the server's AKE commands). */
public interface ReaderSession {
    ApduResult process(ApduCommand apduCommand);
    void close();
    boolean isSessionOpen();
}
