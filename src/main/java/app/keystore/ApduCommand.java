/*
 * Wraps a raw command APDU and exposes its header bytes, Lc, data and Le through the CardCommand
 * getters, storing everything except a trailing Le byte, which the constructor detects from the
 * array length.
 */
package app.keystore;

import java.util.Arrays;

public class ApduCommand implements CardCommand {

    private byte le = 0;
    private byte[] apdu;

    public ApduCommand(byte[] apdu) {
        if (apdu.length == 5) { // no data + le byte included 
            this.apdu = Arrays.copyOf(apdu, apdu.length - 1);
            this.le = apdu[apdu.length - 1];
        } else if (apdu.length > 4 && apdu.length > (apdu[4] & 0xFF) + 5) { // data + le byte included
            this.apdu = Arrays.copyOf(apdu, apdu.length - 1);
            this.le = apdu[apdu.length - 1];
        } else { // no data, no le
            this.apdu = Arrays.copyOf(apdu, apdu.length);
        }
    }


    @Override
    public int getLc() {
        // A bare 4-byte header has no Lc byte, so Lc is 0.
        return apdu.length <= 4 ? 0 : (apdu[4] & 0xFF);
    }

    @Override
    public byte getCla() {
        return this.apdu[0];
    }

    @Override
    public byte getIns() {
        return this.apdu[1];
    }

    @Override
    public byte getP1() {
        return this.apdu[2];
    }

    @Override
    public byte getP2() {
        return this.apdu[3];
    }

    @Override
    public byte[] getData() {
        return Arrays.copyOfRange(this.apdu, 5, this.apdu.length);
    }

    @Override
    public short getLe() {
        return (short) this.le;
    }

}
