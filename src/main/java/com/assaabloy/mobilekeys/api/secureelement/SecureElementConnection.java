package com.assaabloy.mobilekeys.api.secureelement;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;

import java.io.IOException;

/** A connection to the secure element that holds the Seos applet and its keys. */
public interface SecureElementConnection {
    enum UninstallResult { SUCCESS, FAILED }

    boolean isConnectionOpen();
    void open();
    void close();
    void select(byte[] aid, boolean selectOption) throws IOException;
    ApduResult send(ApduCommand command) throws IOException;
    UninstallResult uninstall(AsynchronousUninstallParameters parameters);
    boolean removeVault();
}
