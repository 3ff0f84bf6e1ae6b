package com.zenravel.client.android.mobyk.enums;

/** Kinds of custom classes declared in the custom properties. */
public enum CustomType {
    ACTION, MODULE, ELEMENT, COMMAND
}
