package app.keystore;

import com.assaabloy.mobilekeys.api.ble.Device;

/**
 * A central connected to the phone's GATT server, and whether it has subscribed to the
 * characteristic's notifications (only then are responses sent to it).
 */
public class PeerDevice extends Device {
    private boolean subscribed;

    public PeerDevice(String address, String name) {
        super(address, name);
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }
}
