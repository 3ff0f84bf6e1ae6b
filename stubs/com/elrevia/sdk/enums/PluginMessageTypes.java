// Stand-in for com.elrevia.sdk.enums.PluginMessageTypes (Elrevia/LEGIC Connect SDK, outside
// code, no registry serves it): the codes of the messages a BLE reader sends to the app.
package com.elrevia.sdk.enums;

public enum PluginMessageTypes {
    BLUETOOTH_STATE(1),
    PROJECT_STATE(2),
    IDC_POLLING(3),
    IDC_FILE_WAS_READ(4),
    IDC_MESSAGE(5);

    private final int code;

    PluginMessageTypes(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** The type of a message code, or null for a code this SDK doesn't know. */
    public static PluginMessageTypes getTypeFromState(int code) {
        for (PluginMessageTypes type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return null;
    }
}
