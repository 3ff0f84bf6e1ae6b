// Stand-in for com.calrolix.secureelement.SeConnectionException (Calrolix SDK, outside code, no
// registry serves it): the constructors AppletManager calls. Unchecked, as AppletManager throws it
// from TlvParser.onTlv and getVersion without a throws clause.
package com.calrolix.secureelement;

public class SeConnectionException extends RuntimeException {

    private final byte[] command;
    private final int status;

    public SeConnectionException(byte[] command, String message) {
        this(command, message, -1);
    }

    public SeConnectionException(byte[] command, String message, int status) {
        super(status == -1 ? message : message + " (SW " + Integer.toHexString(status).toUpperCase() + ")");
        this.command = command;
        this.status = status;
    }

    /** The status word the applet answered, or -1. */
    public int getStatus() {
        return status;
    }

    public byte[] getCommand() {
        return command;
    }
}
