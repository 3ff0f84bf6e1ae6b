package com.zenravel.client.android.mobyk.enums;

/** Connector mode setting (read upper-cased through valueOf). */
public enum ConnectorModeEnum {
    PROD, DEV_CLIENT, REMOTE_SERVER
}
