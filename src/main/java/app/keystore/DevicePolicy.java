package app.keystore;

/**
 * What a BleSession needs to know about, and tells, the other side of the link: whether the peer
 * follows the iOS variant of the protocol (it ends a session with an extension fragment), and what
 * passed over the link.
 */
public interface DevicePolicy {

    boolean isIosDevice();

    void onPacketSent(byte[] packet);

    void onPacketReceived(byte[] packet);

    /** The peer sent an extension (end of transmission) fragment; its body. */
    void onEotReceived(byte[] body);

    /** An extension message of type 1 (end of transmission) was queued for the peer. */
    void onEotSent();

    /** Another extension message, built from the channel flags, was queued for the peer. */
    void onResponseSent(int flags);

    void notifyTimeout(MessageType type, long interval);
}
