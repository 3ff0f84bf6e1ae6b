package com.zenravel.client.android.mobyk.object.action.event;

/** An object that subscribes to events under an id (its uid). */
public interface ISubscriber {
    String getSubscriberId();
}
