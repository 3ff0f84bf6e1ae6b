package com.assaabloy.mobilekeys.api.ble;

/** A gesture that starts an opening at a reader in range. */
public interface OpeningTrigger {
    OpeningType getOpeningType();
}
