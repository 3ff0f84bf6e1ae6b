// Stand-in for com.elrevia.sdk.enums.BLEPluginTypes (Elrevia/LEGIC Connect SDK, outside code, no
// registry serves it): the BLE plugin states sent with a BLUETOOTH_STATE message (first byte).
package com.elrevia.sdk.enums;

public enum BLEPluginTypes {
    PLUGIN_BLESTATE_ACTIVATED(0),
    PLUGIN_BLESTATE_NOT_ACTIVATED(1),
    PLUGIN_BLESTATE_NOT_SUPPORTED(2),
    PLUGIN_BLESTATE_ERROR(3);

    private final int state;

    BLEPluginTypes(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    /** The type of a state byte; an unknown byte gives PLUGIN_BLESTATE_ERROR. */
    public static BLEPluginTypes getTypeFromState(byte state) {
        for (BLEPluginTypes type : values()) {
            if (type.state == state) {
                return type;
            }
        }
        return PLUGIN_BLESTATE_ERROR;
    }
}
