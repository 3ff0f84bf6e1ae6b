package app.keystore;

/**
 * The string obfuscator's shift tables. Their contents are not part of this program and no
 * decoding is rebuilt here: every use throws, and StringDecoder turns that into an
 * empty string. The encoded strings of this source are all empty, so no table is ever consulted.
 */
public final class ShiftTable {
    private ShiftTable() {
    }

    public static ShiftTable select(int codePoint) {
        throw new UnsupportedOperationException("obfuscator tables are not part of this program");
    }

    public int getShift(int codePoint) {
        throw new UnsupportedOperationException("obfuscator tables are not part of this program");
    }

    public int toChar(int index) {
        throw new UnsupportedOperationException("obfuscator tables are not part of this program");
    }
}
