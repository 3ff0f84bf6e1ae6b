// Stand-in for com.elrevia.sdk.ble.BLEConfigParams (Elrevia/LEGIC Connect SDK, outside code, no
// registry serves it): keys of the BLE settings; only the file selection mode is used here.
package com.elrevia.sdk.ble;

public enum BLEConfigParams {
    FILESELECTIONMODE("BLE_FILE_SELECTION_MODE");

    private final String paramKey;

    BLEConfigParams(String paramKey) {
        this.paramKey = paramKey;
    }

    public String getParamKey() {
        return paramKey;
    }
}
