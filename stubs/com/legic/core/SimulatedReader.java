// Stand-in for a LEGIC BLE door reader (a device, not rebuilt here): one reader that is in range
// or not and opens for the card ids it was given. com.legic.core.ConnectCore talks to it when a
// card is activated.
package com.legic.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class SimulatedReader {

    private static boolean inRange;
    private static final Set<String> opensFor = new HashSet<>();
    private static final List<String> received = new ArrayList<>();

    private SimulatedReader() {
    }

    /** The reader comes in range; it opens for cards with these wallet application ids. */
    public static synchronized void placeInRange(String... walletAppIds) {
        inRange = true;
        opensFor.clear();
        opensFor.addAll(Arrays.asList(walletAppIds));
        received.clear();
    }

    public static synchronized void outOfRange() {
        inRange = false;
        opensFor.clear();
    }

    /** The messages the app sent to the reader, as "code:hex". */
    public static synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    static synchronized boolean isInRange() {
        return inRange;
    }

    static synchronized boolean opensFor(String walletAppId) {
        return opensFor.contains(walletAppId);
    }

    static synchronized void receive(int code, byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data == null ? new byte[0] : data) {
            hex.append(String.format("%02X", b & 0xFF));
        }
        received.add(code + ":" + hex);
    }
}
