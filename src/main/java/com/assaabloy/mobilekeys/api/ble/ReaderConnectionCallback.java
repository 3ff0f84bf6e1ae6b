package com.assaabloy.mobilekeys.api.ble;

import android.content.Context;

import com.assaabloy.mobilekeys.api.ListenerRegistration;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registers one ReaderConnectionListener with the SDK for the given context. The SDK's reader side tells every
 * registered listener; unregisterReceiver takes this object's listener off again.
 */
public class ReaderConnectionCallback extends ListenerRegistration<ReaderConnectionListener> {
    static final List<ReaderConnectionListener> LISTENERS = new CopyOnWriteArrayList<>();

    public ReaderConnectionCallback(Context context) {
        super(LISTENERS);
    }

    /** Tells every registered listener that a reader connection opened. */
    public static void notifyOpened(Reader reader, OpeningType openingType) {
        for (ReaderConnectionListener listener : LISTENERS) {
            listener.onReaderConnectionOpened(reader, openingType);
        }
    }

    /** Tells every registered listener that a reader connection closed with its opening result. */
    public static void notifyClosed(Reader reader, OpeningResult openingResult) {
        for (ReaderConnectionListener listener : LISTENERS) {
            listener.onReaderConnectionClosed(reader, openingResult);
        }
    }

    /** Tells every registered listener that a reader connection failed. */
    public static void notifyFailed(Reader reader, OpeningType openingType, OpeningStatus openingStatus) {
        for (ReaderConnectionListener listener : LISTENERS) {
            listener.onReaderConnectionFailed(reader, openingType, openingStatus);
        }
    }
}
