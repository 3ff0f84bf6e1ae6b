// Stand-in for com.calrolix.secureelement.SeConnection, the Calrolix SDK's link to a secure
// element (outside code, no registry serves it): only the members AppletManager and the LEGIC
// core call. A secure element (or a simulation of one) implements it.
package com.calrolix.secureelement;

public interface SeConnection {

    /** Opens a channel to the applet and selects it. */
    void open(String aid) throws SeConnectionException;

    /** Closes the channel to the applet. */
    void close(String aid) throws SeConnectionException;

    /** Sends one command APDU to the applet; the answer ends with the two status bytes. */
    byte[] exchange(String aid, byte[] command) throws SeConnectionException;

    /** The applet's answer to SELECT, or null when it gave none. */
    byte[] getSelectResponse(String aid) throws SeConnectionException;
}
