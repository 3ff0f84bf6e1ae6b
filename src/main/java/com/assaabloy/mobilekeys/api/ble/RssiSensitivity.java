package com.assaabloy.mobilekeys.api.ble;

/** How near a reader must be before an opening is offered. */
public enum RssiSensitivity {
    LOW,
    NORMAL,
    HIGH
}
