/*
 * Callback for receiving raw APDU bytes together with an optional object id and channel id.
 */
package ssssss;

public interface ApduListener {
    void onApduReceived(byte[] apduBytes, Short objectId, Byte channelId);
}
