package com.zenravel.client.android.mobyk.enums;

/** Default commands that CommandFactory builds. */
public enum CommandEnum {
    LOAD_MOBYT
}
