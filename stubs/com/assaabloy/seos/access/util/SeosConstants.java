/* Stand-in for the Seos access library (com.assaabloy.seos.access), not served by any registry: only the members app.keystore calls. */
package com.assaabloy.seos.access.util;

public final class SeosConstants {
    private SeosConstants() {
    }

    /** AID under which the stand-in addresses the Seos applet (a private-use AID, not a registered one). */
    public static byte[] getSeosAppletAid() {
        return new byte[] {(byte) 0xF0, 0x00, 0x00, 0x00, 0x01, 0x00, 0x01, 0x01, 0x00, 0x01};
    }
}
