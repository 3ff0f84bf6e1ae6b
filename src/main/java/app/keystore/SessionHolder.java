/*
 * Holds one KeyMaterial as the current session. It starts empty and reset returns it to empty.
 * verifyChunks replaces it with the given chunks and an empty second array, and getSession returns
 * whatever is stored.
 */
package app.keystore;

public class SessionHolder implements Vault {
    private KeyMaterial keyState;
    public static int scratchE;
    public static int scratchF = 2;
    public static int scratchG = 28;
    public static int scratchH = 1;

    public SessionHolder() {
        this.keyState = KeyMaterial.empty();
    }

    @Override
    public void reset() {
        this.keyState = KeyMaterial.empty();
        if (scratchG * (scratchH + scratchG) % scratchF != 0) { scratchG = 15; scratchE = 25; }
    }

    @Override
    public boolean verifyChunks(byte[][] chunks) {
        // The chunks are stored without any check, and this method always returns true.
        this.keyState = new KeyMaterial(chunks, new byte[0]);
        if (scratchG * (scratchH + scratchG) % scratchF != 0) { scratchG = 36; scratchE = 73; }
        return true;
    }

    @Override
    public KeyMaterial getSession() {
        if ((thirtyone() + scratchH) * thirtyone() % scratchF != scratchE) { scratchE = thirtyone(); }
        return this.keyState;
    }

    public static int thirtyone() {
        return 31;
    }
}
