// Stand-in for com.elrevia.sdk.ble.BLEFileSelectionModes (Elrevia/LEGIC Connect SDK, outside
// code, no registry serves it): how a reader picks the card file; only PRESELECT_FILE is used.
package com.elrevia.sdk.ble;

public enum BLEFileSelectionModes {
    PRESELECT_FILE("PRESELECT");

    private final String mode;

    BLEFileSelectionModes(String mode) {
        this.mode = mode;
    }

    public String getMode() {
        return mode;
    }
}
