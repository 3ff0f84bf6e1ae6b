package app.keystore;

/** A command APDU for the embedded card runtime: header, data, Lc and Le. */
public interface CardCommand {
    int getLc();
    byte getCla();
    byte getIns();
    byte getP1();
    byte getP2();
    byte[] getData();
    short getLe();
}
