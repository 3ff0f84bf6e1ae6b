/*
 * Supplies the GattPayload channel that BleSession fetches on each new connect.
 */
package app.keystore;

public interface ChannelProvider {
    GattPayload getChannel();
}
