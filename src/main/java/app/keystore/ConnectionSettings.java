/*
 * Connection parameters read by the GATT handlers. NO_VALUE (-1) marks an unset setting, and
 * LollipopGattHandler skips its priority request when the priority it is given equals NO_VALUE.
 */
package app.keystore;

public interface ConnectionSettings {
    int NO_VALUE = -1;
    int FLAG_ENABLED = 0x1;
    int FLAG_DISABLED = 0x0;

    enum AutoConnectMode {
        DISABLED,
        BEFORE_CONNECTED,
        AFTER_CONNECTED;

        /**
         * Enum.valueOf throws IllegalArgumentException for an unknown name and
         * NullPointerException for null.
         */
        public static AutoConnectMode fromName(final String name) {
            return AutoConnectMode.valueOf(AutoConnectMode.class, name);
        }
    }

    int getConnectionPriority();

    int getConnectionTimeout();

    int getDisconnectionTimeout();

    int getApduTimeout();

    int transportFlags();

    int physicalFlags();

    boolean autoConnect();

    int getApduFragmentTimeout();

    boolean shouldNegotiateMtu();

    byte[] getEotPayload();
}
