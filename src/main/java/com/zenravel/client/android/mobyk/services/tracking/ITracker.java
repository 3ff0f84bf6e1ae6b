package com.zenravel.client.android.mobyk.services.tracking;

/**
 * An analytics tracker that the application keeps per tracker uid.
 */
public interface ITracker {

    void initTracker(Object tracker, String id);

    void sendEvent(String category, String action, String label);

    void sendScreen(String screen);
}
