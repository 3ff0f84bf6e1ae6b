package com.assaabloy.mobilekeys.api.hce;

/** Events of an HCE session. */
public final class HceConnectionEvent {
    private HceConnectionEvent() {
    }

    /** Information an open HCE session reports. */
    public enum HceConnectionInfoType {
        SELECTED,
        DESELECTED
    }
}
