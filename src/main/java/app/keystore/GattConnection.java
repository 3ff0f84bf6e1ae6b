/*
 * Drives one Android client GATT session at a time. connect opens the link through the abstract
 * connectGatt, and the stack callbacks routed here move a SessionState chain from CONNECTING
 * through CONNECTED, DISCOVERING, DISCOVERED, an optional MTU_UPDATED and SUBSCRIBING. After that,
 * incoming notifications are fed to the BleTransport and its outgoing fragments are written back,
 * switching between TRANSMIT and RECEIVE. The gatt, device, protocol, chosen serviceKey and retry
 * count are shared state that closeGatt resets, and every state change is pushed to the
 * ProtocolEventListener. Subclasses supply the connect, priority, MTU and transport-error hooks.
 */
package app.keystore;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.assaabloy.mobilekeys.api.ble.Device;
import com.assaabloy.mobilekeys.api.ble.SessionState;
import com.assaabloy.mobilekeys.api.ble.util.GattErrors;
import com.assaabloy.mobilekeys.api.ble.util.UuidPair;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class GattConnection implements GattConnectionCallback {
    private static final Logger LOG = LoggerFactory.getLogger(GattConnection.class);
    public static final int MAX_MTU = 517;

    /**
     * Total connection attempts per session, counting the first one; retriesLeft counts down from
     * it and is restored after giving up or after closeGatt.
     */
    private static final int MAX_CONNECT_ATTEMPTS = 3;
    private final Context context;
    private final TaskExecutor executor;
    private final Map<Integer, UuidPair> serviceUuids;
    private final ProtocolEventListener stateListener;
    private final ConnectionSettings config;
    /**
     * BEFORE_CONNECTED applies the configured priority right after connectGatt, and
     * AFTER_CONNECTED applies it once the link reports connected; any other mode applies it in
     * neither place.
     */
    private final ConnectionSettings.AutoConnectMode priorityTiming;

    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic characteristic;
    private BleTransport protocol;
    /**
     * Key into serviceUuids of the service picked during discovery; it stays -1 until
     * onServicesDiscovered sets it, and getServiceUuid and getCharacteristicUuid read it.
     */
    private Integer serviceKey = -1;
    private int retriesLeft = MAX_CONNECT_ATTEMPTS;

    /**
     * Standard Bluetooth Client Characteristic Configuration descriptor; writing the
     * enable-notification value to it asks the peer to send notifications.
     */
    private static final UUID CLIENT_CONFIG_DESCRIPTOR_UUID = UUID
            .fromString("00002902-0000-1000-8000-00805f9b34fb");

    private SessionState sessionState = SessionState.CLOSED;
    private Device device;
    private GattCallback gattCallback;

    public GattConnection(Context context, TaskExecutor executor, Map<Integer, UuidPair> serviceUuids,
            ProtocolEventListener stateListener, ConnectionSettings config, ConnectionSettings.AutoConnectMode priorityTiming) {
        this.context = context;
        this.executor = executor;
        this.serviceUuids = serviceUuids;
        this.stateListener = stateListener;
        this.config = config;
        this.priorityTiming = priorityTiming;
    }

    /**
     * Check if there is an open connection or one is coming up.
     *
     * @return true if the session state is not final
     */
    public boolean isSessionOpen() {
        // Callbacks use this as a guard, so once isFinal reports true, stack events for the ended
        // session are dropped.
        return !sessionState.isFinal();
    }

    public abstract BluetoothGatt connectGatt(BluetoothDevice bluetoothDevice, GattCallback gattCallback);

    public Device getDevice() {
        return this.device;
    }

    @Override
    public void onGattConnected(BluetoothGatt gatt) {
        // Compares by identity with the current BluetoothGatt, so a failure reported for an older
        // gatt object cannot tear down the current link.
        if (gatt != this.gatt) {
            LOG.warn("Handle failure for BluetoothGatt other than the active one. Ignoring. ");
        } else {
            // The device is captured before disconnecting, and the listener gets the state that
            // disconnectGatt left, normally DISCONNECTING.
            Device device = this.device;
            disconnectGatt();
            stateListener.onApduComplete(device, sessionState);
        }
    }

    /**
     * Returns false without touching the radio when the transport refuses the device. Otherwise it
     * counts an attempt, opens the link and records the device. A true result only means the
     * request was issued, and the outcome arrives later in onConnectionStateChanged. retryConnect
     * calls this again with the same device and transport.
     */
    public boolean connect(Device device, BleTransport protocol) {
        LOG.debug("Connection request received {}", device.address());

        boolean result = true;
        this.protocol = protocol;
        if (protocol.connect(device)) {
            setSessionState(SessionState.CONNECTING);
            // setup connection
            BluetoothDevice bluetoothDevice = getRemoteDevice(context, device.address());
            this.gattCallback = createGattCallback();
            // Decremented before each attempt, so a count of 3 becomes 2 after the first call, and
            // handleConnected reports the retries that remain.
            retriesLeft--;
            this.gatt = connectGatt(bluetoothDevice, gattCallback);
            // isGattActive compares incoming callbacks against this device's address.
            this.device = device;

            if (priorityTiming == ConnectionSettings.AutoConnectMode.BEFORE_CONNECTED) {
                setConnectionPriority(gatt, config.getConnectionPriority());
            }
        } else {
            LOG.warn("Connection request rejected");
            result = false;
        }
        return result;
    }

    public GattCallback createGattCallback() {
        return new GattCallback(this.executor, this);
    }

    public abstract void setConnectionPriority(BluetoothGatt gatt, int flag);

    public ConnectionSettings getConfig() {
        return config;
    }

    public BleTransport getProtocol() {
        return protocol;
    }

    /**
     * Only requests the disconnect and keeps the gatt; the STATE_DISCONNECTED callback that
     * follows goes through onConnectionStateChanged. If the thread is interrupted, the 100 ms
     * pause, the state change and the disconnect are all skipped, and runtime errors from the
     * stack are swallowed.
     */
    public void disconnectGatt() {
        if (this.gatt != null) {
            try {
                Thread.sleep(100);
                LOG.debug("Disconnecting gatt");
                setSessionState(SessionState.DISCONNECTING);
                this.gatt.disconnect();
            } catch (RuntimeException | InterruptedException e) {
                // ignored
            }
        } else {
            LOG.warn("Wanting to disconnect but there is no BluetoothGatt");
        }
    }

    /**
     * Returns true only when close succeeded, but the finally block tears down the session either
     * way: it clears the fields, disconnects the transport, restores 3 retries and sets CLOSED.
     * With no gatt, nothing is reset and false is returned.
     */
    public boolean closeGatt() {
        boolean result = false;
        if (this.gatt != null) {
            try {
                LOG.debug("Restoring default connection priority to reduce energy use");
                // The priority is lowered before close, because the gatt handle cannot be used
                // after close.
                setConnectionPriority(gatt, BluetoothGatt.CONNECTION_PRIORITY_BALANCED);

                LOG.debug("Closing gatt");
                this.gatt.close();
                result = true;
            } catch (RuntimeException e) {
                // ignore
            } finally {
                this.gatt = null;
                this.gattCallback = null;
                this.device = null;

                protocol.disconnect();
                protocol = null;
                retriesLeft = MAX_CONNECT_ATTEMPTS;
                setSessionState(SessionState.CLOSED);
            }

        } else {
            LOG.warn("Wanting to close but there is no BluetoothGatt");
        }
        return result;
    }

    /**
     * The characteristic is looked up and set to no-response writes in subscribeToNotifications,
     * so this must only run after subscription. A refused write is raised as a
     * BleProtocolException and is not retried.
     */
    private void writeFragment(BluetoothGatt gatt, byte[] data) {
        setSessionState(SessionState.TRANSMIT);
        characteristic.setValue(data);
        if (!gatt.writeCharacteristic(characteristic)) {
            throw new BleProtocolException("Failed to write to characteristic, fragment: " + HexUtils.toHex(data), true);
        } else {
            LOG.debug("Characteristic write, value: {}", HexUtils.toHex(data));
        }
    }

    public abstract void onTransportError(int transportErrorCode);

    /**
     * The guards drop events for another device's gatt and for a session already in a final state.
     * A CONNECTED state with a non-success status, or any state other than connected or
     * disconnected, falls through to the warning branch.
     */
    public void onConnectionStateChanged(final BluetoothGatt gatt, int status, int newState) {
        if (!isGattActive(gatt)) {
            LOG.warn("GATT connection changed state for BluetoothGatt other than the active one. Ignoring");
        } else if (!isSessionOpen()) {
            LOG.warn("GATT connection changed state, but no connection is present. Ignoring.");
        } else {
            LOG.debug("Change from state {} to {}", sessionState.toString(), GattErrors.connectionStateToString(newState));
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                handleConnected(gatt);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED && sessionState.canReconnect()) {
                retryConnect(status);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                onDisconnected(status);
            } else {
                LOG.warn("Unknown GATT connection state: " + newState);
            }
        }
    }

    /**
     * The listener hears that the link is up, with the remaining retry count, before discovery
     * moves the state to DISCOVERING.
     */
    private void handleConnected(BluetoothGatt gatt) {
        setSessionState(SessionState.CONNECTED);
        if (priorityTiming == ConnectionSettings.AutoConnectMode.AFTER_CONNECTED) {
            setConnectionPriority(this.gatt, config.getConnectionPriority());
        }
        stateListener.onApduReceived(device, retriesLeft);
        discoverServices(gatt);
    }

    /**
     * With 3 attempts allowed, connect leaves retriesLeft at 2. A first retryable drop reconnects
     * and leaves 1. A second drop sees 1, waits 200 ms and reconnects, leaving 0. A third drop
     * finds 0, sets DISCONNECTED, restores 3 and throws, so each session makes at most three
     * attempts.
     */
    private void retryConnect(int status) {
        if (retriesLeft <= 0) {
            LOG.error("Failed to connect to device after {} attempts", MAX_CONNECT_ATTEMPTS);
            setSessionState(SessionState.DISCONNECTED);
            retriesLeft = MAX_CONNECT_ATTEMPTS;
            throw new BleProtocolException("Failed to connect after 3 attempts", true);
        }

        LOG.warn("Retrying connection because of error: {}", GattErrors.gattConnectionStatusToMessage(status));

        // The device and transport are kept in locals, and the gatt is closed directly instead of
        // through closeGatt, which would null them and reset the retry count before the next
        // attempt.
        final Device device = this.device;
        BleTransport protocol = this.protocol;

        protocol.disconnect();
        this.gatt.disconnect();
        this.gatt.close();

        // on last try
        if (retriesLeft == 1) {
            try {
                LOG.warn("Last chance before we give up. Try waiting 200ms before we reconnect...");
                Thread.sleep(200);
            } catch (InterruptedException e) {
                LOG.error("Error while sleeping for reconnection", e);
            }
        }
        connect(device, protocol);
    }

    /**
     * The listener gets onApduError for a disconnect with GATT_SUCCESS and onApduComplete for any
     * other status, together with the state from before DISCONNECTED; closeGatt then ends in
     * CLOSED.
     */
    private void onDisconnected(int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            stateListener.onApduError(device, sessionState);
        } else {
            stateListener.onApduComplete(device, sessionState);
        }
        setSessionState(SessionState.DISCONNECTED);
        closeGatt();
    }

    /**
     * Discovery runs asynchronously: DISCOVERING is set only after the request is accepted, and
     * onServicesDiscovered continues the chain.
     */
    private void discoverServices(BluetoothGatt gatt) {
        LOG.debug("Discover services");
        if (!gatt.discoverServices()) {
            throw new BleProtocolException("Start discover services failed", true);
        }
        setSessionState(SessionState.DISCOVERING);
    }

    public void onServicesDiscovered(final BluetoothGatt gatt, int status) {

        if (!isSessionOpen()) {
            LOG.warn("Services discovered after connection was closed. Ignoring.");
        } else {
            LOG.debug("onServicesDiscovered()", GattErrors.gattStatusToMessage(status));

            protocol.read();
            BluetoothGattService bleService = null;
            // Takes the first entry, in the map's iteration order, whose service exists on the
            // peer; later UUID lookups use its key.
            for (Map.Entry<Integer, UuidPair> entry : serviceUuids.entrySet()) {
                bleService = gatt.getService(entry.getValue().getServiceUuid());
                if (bleService != null) {
                    serviceKey = entry.getKey();
                    break;
                }
            }

            if (bleService == null) {
                LOG.error("onServicesDiscovered was called with services being null. Nothing we can do here so fail fast.");
                throw new BleProtocolException("Discover services failed. Fail fast");
            }

            setSessionState(SessionState.DISCOVERED);
            // When requestMtu returns true, subscription waits for onMtuChanged; otherwise it
            // starts here.
            if (!requestMtu(gatt)) {
                subscribeToNotifications(gatt);
            }
        }
    }

    public abstract boolean requestMtu(BluetoothGatt gatt);

    /**
     * Finds the characteristic of the chosen service, switches it to write-without-response,
     * enables notifications locally and then writes the descriptor on the peer. The descriptor
     * write completes asynchronously, and SUBSCRIBING is set only when the write was accepted.
     */
    private void subscribeToNotifications(BluetoothGatt gatt) throws BleProtocolException {
        UUID charUuid = getCharacteristicUuid();
        BluetoothGattService service = gatt.getService(getServiceUuid());
        characteristic = service.getCharacteristic(charUuid);
        if (characteristic == null) {
            throw new BleProtocolException("Could not find characteristic", true);
        }
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        if (characteristic == null) {
            throw new BleProtocolException("Could not find notify characteristic " + charUuid);
        }

        // Enable local notifications
        LOG.debug("Enabling characteristic notifications for " + charUuid);
        // The local enable only routes notifications to this app; the descriptor write below is
        // what asks the peer to send them.
        gatt.setCharacteristicNotification(characteristic, true);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG_DESCRIPTOR_UUID);
        LOG.debug("Writing descriptor for characteristic: " + descriptor.getCharacteristic().getUuid());
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

        boolean writeResult = gatt.writeDescriptor(descriptor);
        LOG.debug("Write success ? " + writeResult);
        if (!writeResult) {
            throw new BleProtocolException(
                    "Unable to write to descriptor (subscribe to characteristic update notifications): " + CLIENT_CONFIG_DESCRIPTOR_UUID.toString());
        }

        setSessionState(SessionState.SUBSCRIBING);
    }

    /**
     * Hands the negotiated MTU to the onTransportError hook, then starts subscription.
     */
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        this.onTransportError(mtu);
        setSessionState(SessionState.MTU_UPDATED);
        subscribeToNotifications(gatt);
    }

    /**
     * Each notification goes to the transport, which may then produce a reply fragment;
     * notifications from a gatt whose device address is not the active one are logged and dropped.
     */
    public void onCharacteristicChanged(BluetoothGatt gatt, byte[] value) {
        if (isGattActive(gatt)) {
            LOG.debug("Characteristic notify, value: {}", HexUtils.toHex(value));
            protocol.write(value);
            sendNextFragment(gatt);
        } else {
            LOG.warn("Unexpected characteristic changed , value: " + HexUtils.toHex(value) + ", ignoring!");
        }
    }

    public void onWriteComplete(BluetoothGatt gatt) {
        sendNextFragment(gatt);
    }

    /**
     * While the transport reports isConnected, each call writes one fragment taken from read(),
     * and onWriteComplete triggers the next, so one fragment goes out per completed write.
     * Otherwise the session waits in RECEIVE for the next notification.
     */
    private void sendNextFragment(BluetoothGatt gatt) {
        if (protocol.isConnected()) {
            byte[] fragment = protocol.read();
            writeFragment(gatt, fragment);
        } else {
            setSessionState(SessionState.RECEIVE);
            LOG.debug("Protocol is waiting for next packet");
        }
    }

    private BluetoothDevice getRemoteDevice(Context context, String address) {
        BluetoothManager bm = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bm.getAdapter();
        return bluetoothAdapter.getRemoteDevice(address);
    }

    private UUID getServiceUuid() {
        // Meaningful only after onServicesDiscovered has set serviceKey.
        return serviceUuids.get(serviceKey).getServiceUuid();
    }

    private UUID getCharacteristicUuid() {
        return serviceUuids.get(serviceKey).getCharacteristicUuid();
    }

    /**
     * Matches by device address rather than by gatt identity, unlike onGattConnected; with no
     * active device, every gatt counts as inactive.
     */
    private boolean isGattActive(BluetoothGatt gatt) {
        Device activeDevice = getDevice();
        return activeDevice != null && gatt.getDevice().getAddress().equals(activeDevice.address());
    }

    public Context getContext() {
        return context;
    }

    /**
     * Every transition is reported synchronously to the listener, on the calling thread.
     */
    public void setSessionState(SessionState sessionState) {
        this.sessionState = sessionState;
        this.stateListener.onSessionStateChanged(sessionState);
    }
}
