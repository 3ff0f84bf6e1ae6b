package com.zenravel.client.android.mobyk.enums;

/** Source of a tracked event; tracking JSON names it by the constant name (valueOf). */
public enum SourceTrackingType {
    GLOBAL_ACTION, ELEMENT, MODULE
}
