/*
 * Runs a BLE GATT server that exposes one primary service holding one characteristic that supports
 * write-without-response and notify. startScanning derives both UUIDs from the current scan
 * settings and opens the server. A GattServerCallback then reports connections, subscriptions,
 * readiness, acks and incoming packets through the on* methods here. Peers are tracked in a map
 * keyed by device address. Incoming packets are written into the session taken from SessionHost on
 * connect, and whatever the session then yields is sent back to the client as a notification.
 * startScanning must run first, because gattServer, the UUIDs and the session stay null until a
 * server is open and a device connects.
 */
package app.keystore;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.util.Pair;

import com.assaabloy.mobilekeys.api.ble.SessionState;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements the Gatt Server part of the BLE protocol.
 */
public class GattServerManager extends BleService {

    private static final Logger log = LoggerFactory.getLogger(GattServerManager.class);

    /**
     * Keyed by device address. The first element is the latest BluetoothDevice object seen for
     * that address, replaced by refreshDevice. The second is the PeerDevice handed to the host
     * when the session was found, and it carries the subscription flag.
     */
    private final Map<String, Pair<BluetoothDevice, PeerDevice>> connectedDevices = new HashMap<>();
    private GattServerCallback serverCallback;
    /**
     * Holds the transport of the most recently accepted connection. Writes, reads, priority
     * changes and disconnects for any peer all go through this single field.
     */
    private BleTransport session;
    private BluetoothGattServer gattServer;
    private SessionState state = SessionState.CLOSED;
    private UUID serviceUuid;
    private UUID characteristicUuid;

    public GattServerManager(final TaskExecutor executor, final Context context,
                             final SessionHost callback, final ScanSettings settings) {
        super(executor, context, callback, settings);
    }

    @Override
    public boolean startScanning() {
        final ScanSettings settings = getSettings();
        // Both UUIDs are recomputed on every start from the scan key, service UUID and timeout, so
        // changed settings take effect at the next start.
        this.serviceUuid = OpeningAdvertisement.buildServiceUuid(
                settings.getScanKey(), settings.getTimeoutSeconds());
        this.characteristicUuid = OpeningAdvertisement.createServiceUuid(
                settings.getServiceUuid(), settings.getTimeoutSeconds());
        // The callback gets this manager so it can call the on* methods below. The server is
        // attached to it afterwards, because openGattServer needs the callback before the server
        // exists.
        this.serverCallback = new GattServerCallback(getHandler(), this);
        this.gattServer = getBluetoothManager().openGattServer(getContext(), serverCallback);
        boolean result = true;

        // When the server cannot be opened, nothing is registered, onServerStarted is not reported
        // and false is returned.
        if (this.gattServer != null) {
            log.debug("Opened GATT Server: #{}", gattServer.hashCode());
            serverCallback.setGattServer(gattServer);

            final BluetoothGattService service = new BluetoothGattService(serviceUuid,
                    BluetoothGattService.SERVICE_TYPE_PRIMARY);
            final BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(
                    characteristicUuid, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE |
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ |
                    BluetoothGattCharacteristic.PERMISSION_WRITE);
            // Makes the write type match the write-without-response property declared above.
            characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            // The standard Client Characteristic Configuration descriptor, so clients can enable
            // notifications.
            final BluetoothGattDescriptor descriptor = new BluetoothGattDescriptor(
                    UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                    BluetoothGattDescriptor.PERMISSION_READ |
                    BluetoothGattDescriptor.PERMISSION_WRITE);
            // The descriptor starts with the enable-notification value. Whether a peer actually
            // receives notifications is tracked per peer in PeerDevice, not by this value.
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            characteristic.addDescriptor(descriptor);
            service.addCharacteristic(characteristic);
            // addService only submits the service; its outcome arrives later through
            // onServiceAdded. As a result, onServerStarted is reported before the service is
            // confirmed.
            gattServer.addService(service);
            getCallback().onServerStarted();
        } else {
            log.error("Unable to open GATT server");
            result = false;
        }

        return result;
    }

    @Override
    public boolean stopScanning() {
        // When no server is open, this does nothing and still returns true, so repeated calls are
        // harmless.
        if (this.gattServer != null) {
            log.debug("Closing GATT Server: {}", gattServer.hashCode());
            gattServer.close();
            // For each tracked peer, the host releases that peer's PeerDevice, and the single
            // current session is disconnected once per peer.
            for (final Pair<BluetoothDevice, PeerDevice> config : connectedDevices.values()) {
                getCallback().releaseSession(config.second);
                this.session.disconnect();
            }
            // Clearing these fields means a later startScanning rebuilds everything. Meanwhile
            // writeData finds no peers and returns false.
            connectedDevices.clear();
            this.gattServer = null;
            this.serverCallback = null;
            this.serviceUuid = null;
            this.characteristicUuid = null;
            getCallback().onSessionClosed();
        }
        return true;
    }

    /**
     * If the host has no transport or the transport refuses the peer, the link is cancelled and
     * the device is never added to the map. Its later subscription, readiness and packet callbacks
     * then only log. On success the session field is overwritten with the new transport.
     */
    public void onDeviceConnected(final BluetoothDevice device) {
        PeerDevice config = new PeerDevice(device.getAddress(), device.getName());
        BleTransport newSession = getCallback().findSession(config);
        if (newSession == null || !newSession.connect(config)) {
            gattServer.cancelConnection(device);
        } else {
            session = newSession;
            setState(SessionState.CONNECTED);
            connectedDevices.put(device.getAddress(), new Pair<>(device, config));
        }
    }

    public void onDeviceDisconnected(final BluetoothDevice device) {
        final Pair<BluetoothDevice, PeerDevice> config =
                connectedDevices.get(device.getAddress());
        if (config != null) {
            // The stored device's address equals the map key, so this removes the same entry that
            // was looked up.
            this.connectedDevices.remove(config.first.getAddress());
            getCallback().releaseSession(config.second);
            this.session.disconnect();
            setState(SessionState.DISCONNECTED);
        } else {
            log.error("disconnected call received for device that is not connected");
        }
    }

    /**
     * Marking the peer as subscribed is what lets writeData send notifications to it.
     */
    public void onNotificationsSubscribed(final BluetoothDevice device) {
        final Pair<BluetoothDevice, PeerDevice> config =
                this.connectedDevices.get(device.getAddress());
        if (config != null) {
            config.second.setSubscribed(true);
            setState(SessionState.SUBSCRIBED);
            refreshDevice(device);
        } else {
            log.error("subscribedToNotifications call received for device that is not connected");
        }
    }

    /**
     * After this, writeData refuses to send to the peer until it subscribes again.
     */
    public void onNotificationsUnsubscribed(final BluetoothDevice device) {
        final Pair<BluetoothDevice, PeerDevice> config =
                this.connectedDevices.get(device.getAddress());
        if (config != null) {
            config.second.setSubscribed(false);
            refreshDevice(device);
            setState(SessionState.UNSUBSCRIBED);
        } else {
            log.error("unsubscribedToNotifications call received for device that is not connected");
        }
    }

    /**
     * Readiness drives the protocol the same way an incoming packet does, so a response the
     * session already holds can be sent immediately.
     */
    public void onReadyToReceive(final BluetoothDevice device) {
        log.debug("remoteDeviceIsReadyToReceive: {}", device.getAddress());
        final Pair<BluetoothDevice, PeerDevice> config =
                this.connectedDevices.get(device.getAddress());
        if (config != null) {
            refreshDevice(device);
            advanceProtocol(config.second.address());
        } else {
            log.error("remoteDeviceIsReadyToReceive call received for device that is not connected");
        }
    }

    /**
     * The entry is refreshed first, which only logs if the device is unknown. The acked fragment
     * size is then passed to setPriority on the current session.
     */
    public void onFragmentAcked(final BluetoothDevice device, final int fragmentSize) {
        refreshDevice(device);
        this.session.setPriority(fragmentSize);
    }

    @Override
    public void setPowerState(final boolean lowPowerState) {
        // Cancels every link but leaves the map as it is. Entries are removed when each disconnect
        // callback arrives, or when the server is closed.
        for (final Pair<BluetoothDevice, PeerDevice> config : connectedDevices.values()) {
            log.debug("Disconnecting from {}", config.first.getAddress());
            this.gattServer.cancelConnection(config.first);
            // The state is reported once per cancelled peer, so with no peers no DISCONNECTING
            // state is reported at all.
            setState(SessionState.DISCONNECTING);
        }

        // A low-power request additionally closes the server through stopScanning, which releases
        // every session and clears the map right away instead of waiting for disconnect callbacks.
        if (lowPowerState) {
            log.warn("Doing forceful disconnect");
            stopScanning();
        }
    }

    /**
     * Returns false without sending when the address is not tracked or the peer has not
     * subscribed. Otherwise the result only says whether the notification was started, not whether
     * it was delivered.
     */
    @Override
    public boolean writeData(final String deviceAddress, final byte[] data) {
        final Pair<BluetoothDevice, PeerDevice> config =
                this.connectedDevices.get(deviceAddress);
        boolean writeInitiated = false;
        if (config != null && config.second.isSubscribed()) {
            // Both lookups use the UUIDs stored at start, so this path assumes the server is open
            // and the service has been added.
            final BluetoothGattService service = gattServer.getService(this.serviceUuid);
            final BluetoothGattCharacteristic characteristic = service.getCharacteristic(this.characteristicUuid);
            // The characteristic value is shared by all peers, so it must be set immediately
            // before each notify.
            characteristic.setValue(data);

            // Passing false sends a notification rather than an indication, so the client sends no
            // confirmation.
            writeInitiated = gattServer.notifyCharacteristicChanged(config.first, characteristic, false);
            log.debug("Response sent, success: {}", writeInitiated);
        } else {
            log.debug("Can't write packet. Not connected or registered to: {}", deviceAddress);
        }
        return writeInitiated;
    }

    /**
     * Handles a packet received from a remote GATT client, passes it to the session
     * and advances the protocol.
     *
     * @param device remote GATT client device.
     * @param data Packet data
     */
    public void onPacketReceived(final BluetoothDevice device, final byte[] data) {
        refreshDevice(device);
        // Packets from devices missing from the map are dropped with a warning, so the session
        // only ever receives data from accepted peers.
        if (isDeviceAllowed(device)) {
            log.debug("packetReceived: {} from: {}", HexUtils.toHex(data), device.getAddress());
            this.session.write(data);
            // For example, if the written packet completes a request, the session reports itself
            // connected and advanceProtocol sends its reply to this same address.
            advanceProtocol(device.getAddress());
        } else {
            log.warn("Unexpected characteristic changed , value: "
                    + HexUtils.toHex(data) + ", ignoring!");
        }
    }

    /**
     * When the session reports connected, its read output goes straight to the peer and the state
     * becomes TRANSMIT. Otherwise the state becomes RECEIVE and nothing is sent until the next
     * packet or readiness call.
     */
    private void advanceProtocol(final String deviceAddress) {
        if (session.isConnected()) {
            setState(SessionState.TRANSMIT);
            final byte[] response = session.read();
            writeData(deviceAddress, response);
        } else {
            setState(SessionState.RECEIVE);
            log.debug("Protocol is waiting for next packet");
        }
    }

    /**
     * Replaces only the BluetoothDevice object for an already tracked address and keeps the same
     * PeerDevice, so the subscription flag survives the update.
     */
    private void refreshDevice(final BluetoothDevice device) {
        final Pair<BluetoothDevice, PeerDevice> config =
                connectedDevices.get(device.getAddress());
        if (config != null) {
            final Pair<BluetoothDevice, PeerDevice> m = new Pair<>(device, config.second);
            connectedDevices.put(device.getAddress(), m);
        } else {
            log.error("Call received for device that is not connected");
        }
    }

    private boolean isDeviceAllowed(final BluetoothDevice device) {
        // A null device counts as not allowed instead of throwing.
        return device != null && connectedDevices.containsKey(device.getAddress());
    }

    /**
     * Every call is forwarded to the host, including repeats of the current state.
     */
    private void setState(final SessionState nextState) {
        this.state = nextState;
        getCallback().onStateChanged(nextState);
    }
}
