package com.zenravel.client.android.mobyk.enums;

/** Services whose implementing class the custom properties can name. */
public enum ServiceType {
    MUR, MEDIA, BEACON, SHARE, COLLECT, MOBYT
}
