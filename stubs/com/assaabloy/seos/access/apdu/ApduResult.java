/* Stand-in for the Seos access library (com.assaabloy.seos.access), not served by any registry: only the members app.keystore calls. */
package com.assaabloy.seos.access.apdu;

public class ApduResult {
    private final byte[] bytes;

    public ApduResult(byte[] bytes) {
        this.bytes = bytes.clone();
    }

    /** Status word 9000 ends the reply. */
    public boolean isValidStatus() {
        return bytes.length >= 2 && bytes[bytes.length - 2] == (byte) 0x90 && bytes[bytes.length - 1] == 0;
    }

    public byte[] toBytes() {
        return bytes.clone();
    }

    public String toHexString() {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
