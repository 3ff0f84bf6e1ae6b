package com.zenravel.client.android.mobyk.enums;

/** Kinds of tracker configuration the platform serves. */
public enum TrackerType {
    CLIENT
}
