/* Stand-in for the Seos access library (com.assaabloy.seos.access), not served by any registry: only the members app.keystore calls. */
package com.assaabloy.seos.access.util;

public final class SeosConstants {
    private SeosConstants() {
    }

    /** AID of the Seos applet (ISO/IEC 7816-5 registered application provider of Seos). */
    public static byte[] getSeosAppletAid() {
        return new byte[] {(byte) 0xA0, 0x00, 0x00, 0x04, 0x40, 0x00, 0x01, 0x01, 0x00, 0x01};
    }
}
