package com.zenravel.client.android.mobyk.object.api;

/** An item (application or snapshot) of the developer lists. */
public interface DevItemInterface {
    String getName();

    CharSequence getDate();

    CharSequence getAppId();
}
