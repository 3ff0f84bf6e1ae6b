package app.keystore;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Looper;

import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.ble.Device;
import com.assaabloy.mobilekeys.api.ble.OpeningResult;
import com.assaabloy.mobilekeys.api.ble.OpeningStatus;
import com.assaabloy.mobilekeys.api.ble.OpeningTrigger;
import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.Reader;
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionCallback;
import com.assaabloy.mobilekeys.api.ble.RssiConfiguration;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.ble.SessionState;
import com.assaabloy.mobilekeys.api.ble.util.UuidPair;
import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.mobilekeys.common.tools.HexUtils;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.StatusWord;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The reader connection side of the SDK, the ScanListener of the reader scan: it picks the reader
 * in range from its advertisement (the Seos service data parsed by OpeningAdvertisement, an opening
 * type of the ScanConfiguration's triggers, the smoothed RSSI at the advertised level that the
 * configuration's RssiSensitivity selects), connects to it through GattHandlerFactory's GATT
 * handler and SessionFactory's BLE session, answers the reader's APDUs through the card's reader
 * session (SeosSessionManager), and tells the app's ReaderConnectionListeners: opened when the link
 * is up, closed with the OpeningResult (the status payload of the reader's end-of-transmission
 * message) or failed when the link ended without one. One reader at a time; a reader served once
 * is not connected again until the scan restarts.
 */
public class ReaderConnector implements ScanListener, ProtocolEventListener, DevicePolicy, ConnectionSettings {
    private static final Logger LOG = LoggerFactory.getLogger(ReaderConnector.class);
    /** Advertising data types: service data with a 16-bit UUID, lists of 128-bit service UUIDs. */
    private static final int SERVICE_DATA_16 = 0x16;
    private static final int SERVICE_UUIDS_128_INCOMPLETE = 0x06;
    private static final int SERVICE_UUIDS_128 = 0x07;
    /** Extension message type of the end of transmission. */
    private static final byte EOT = 1;

    private final Context context;
    private final SeosSessionManager sessionManager;
    private final TaskExecutor executor = new TaskExecutor(Looper.getMainLooper());
    private final Map<String, Door> readers = new HashMap<>();
    private GattConnection connection;
    private Door door;
    private OpeningType openingType;
    private byte[] statusPayload;
    private boolean timedOut;

    public ReaderConnector(Context context, SeosSessionManager sessionManager) {
        this.context = context;
        this.sessionManager = sessionManager;
    }

    @Override
    public void onScanStarted() {
        readers.clear();
    }

    @Override
    public void onScanStopped() {
        readers.clear();
    }

    @Override
    public void onScanResult(ReaderAdvertisement advertisement) {
        byte[] record = advertisement.getScanRecord();
        OpeningAdvertisement opening = OpeningAdvertisement.parse(serviceData(record), null);
        UUID service = serviceUuid(record);
        ScanConfiguration configuration = MobileKeysApi.getInstance().getScanConfiguration();
        if (opening == null || service == null || configuration == null || connection != null) {
            return;
        }
        OpeningType type = openingType(configuration, opening);
        if (type == null) {
            return;
        }
        Door reader = readers.get(advertisement.getAddress());
        if (reader == null) {
            reader = new Door(advertisement.getAddress(), opening);
            readers.put(reader.address(), reader);
        }
        reader.updateFromScan(advertisement, reader.getName(), configuration.getRssiSensitivity());
        int needed = threshold(opening.getRssiConfiguration(), configuration);
        if (reader.isSeen() || reader.getRssiFilter().getSmoothedRssi() < needed) {
            return;
        }
        reader.markSeen();
        LOG.debug("Reader {} in range ({} dBm), opening {}", reader.address(), reader.getRssiFilter().getSmoothedRssi(), type);
        connect(reader, type, service, configuration);
    }

    private void connect(Door reader, OpeningType type, UUID service, ScanConfiguration configuration) {
        door = reader;
        openingType = type;
        statusPayload = null;
        timedOut = false;
        Integer[] codes = configuration.getLockServiceCodes();
        // The reader's lock service: the service UUID it advertises, whose characteristic of the
        // same UUID carries the protocol fragments.
        Map<Integer, UuidPair> uuids = Collections.singletonMap(codes != null && codes.length > 0 ? codes[0] : 0,
                new UuidPair(service, service));
        BleTransport session = new SessionFactory().createSession(this, this, executor, new CardChannel());
        connection = new GattHandlerFactory().createHandler(context, executor, uuids, this, this, AutoConnectMode.AFTER_CONNECTED);
        if (!connection.connect(reader, session)) {
            connection = null;
            ReaderConnectionCallback.notifyFailed(reader, type, OpeningStatus.BLUETOOTH_COMMUNICATION_FAILED);
        }
    }

    /** The link is up. */
    @Override
    public boolean onApduReceived(Device info, int attemptsLeft) {
        ReaderConnectionCallback.notifyOpened(door, openingType);
        return true;
    }

    @Override
    public void onApduComplete(Device info, SessionState state) {
        LOG.debug("Reader link ended in state {}", state);
    }

    @Override
    public void onApduError(Device info, SessionState state) {
        LOG.debug("Reader link closed in state {}", state);
    }

    /** A closed link ends the opening: closed with the reader's status, or failed without one. */
    @Override
    public void onSessionStateChanged(SessionState state) {
        if (state != SessionState.CLOSED || connection == null) {
            return;
        }
        connection = null;
        if (statusPayload != null) {
            ReaderConnectionCallback.notifyClosed(door, new OpeningResult(openingType, OpeningStatus.SUCCESS, statusPayload));
        } else {
            ReaderConnectionCallback.notifyFailed(door, openingType,
                    timedOut ? OpeningStatus.TIMED_OUT : OpeningStatus.BLUETOOTH_COMMUNICATION_FAILED);
        }
    }

    @Override
    public boolean isIosDevice() {
        return false;
    }

    @Override
    public void onPacketSent(byte[] packet) {
    }

    @Override
    public void onPacketReceived(byte[] packet) {
    }

    @Override
    public void onEotReceived(byte[] body) {
        ApduMessage message = new ApduMessage(body);
        if (message.getType() == EOT) {
            statusPayload = message.getBody();
        }
    }

    @Override
    public void onEotSent() {
    }

    @Override
    public void onResponseSent(int flags) {
    }

    /** The reader went silent: the link is closed, and the opening fails. */
    @Override
    public void notifyTimeout(MessageType type, long interval) {
        LOG.warn("Reader session timed out waiting for {} after {} ms", type, interval);
        timedOut = true;
        if (connection != null) {
            connection.closeGatt();
        }
    }

    @Override
    public int getConnectionPriority() {
        return BluetoothGatt.CONNECTION_PRIORITY_HIGH;
    }

    @Override
    public int getConnectionTimeout() {
        ScanConfiguration configuration = MobileKeysApi.getInstance().getScanConfiguration();
        int timeout = configuration == null ? 0 : configuration.getReaderConnectionParams().getConnectionTimeout();
        return timeout > 0 ? timeout : 5000;
    }

    @Override
    public int getDisconnectionTimeout() {
        return 5000;
    }

    @Override
    public int getApduTimeout() {
        return 2000;
    }

    @Override
    public int transportFlags() {
        return BluetoothDevice.TRANSPORT_LE;
    }

    @Override
    public int physicalFlags() {
        return BluetoothDevice.PHY_LE_1M_MASK;
    }

    @Override
    public boolean autoConnect() {
        return false;
    }

    @Override
    public int getApduFragmentTimeout() {
        return 1000;
    }

    @Override
    public boolean shouldNegotiateMtu() {
        return false;
    }

    @Override
    public byte[] getEotPayload() {
        return null;
    }

    /** The first opening type of the scan's triggers that the reader offers. */
    private static OpeningType openingType(ScanConfiguration configuration, OpeningAdvertisement opening) {
        for (OpeningTrigger trigger : configuration.getOpeningTriggers()) {
            if (opening.supportsOpeningType(trigger.getOpeningType())) {
                return trigger.getOpeningType();
            }
        }
        return null;
    }

    /** The reader's advertised RSSI levels run from near to far; more sensitivity reaches farther. */
    private static int threshold(RssiConfiguration levels, ScanConfiguration configuration) {
        switch (configuration.getRssiSensitivity()) {
            case LOW:
                return levels.getFirstRssi();
            case HIGH:
                return levels.getThirdRssi();
            default:
                return levels.getSecondRssi();
        }
    }

    /** The Seos service data (16-bit UUID first, as OpeningAdvertisement.parse reads it), or null. */
    private static byte[] serviceData(byte[] record) {
        byte[] field = field(record, SERVICE_DATA_16);
        return field != null && field.length >= 2 ? field : null;
    }

    /** The first 128-bit service UUID the reader advertises, or null. */
    private static UUID serviceUuid(byte[] record) {
        byte[] field = field(record, SERVICE_UUIDS_128);
        if (field == null) {
            field = field(record, SERVICE_UUIDS_128_INCOMPLETE);
        }
        if (field == null || field.length < 16) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(field, 0, 16).order(ByteOrder.LITTLE_ENDIAN);
        long least = buffer.getLong();
        long most = buffer.getLong();
        return new UUID(most, least);
    }

    /** The data of the first advertising structure of the given type (length, type, data...). */
    private static byte[] field(byte[] record, int type) {
        int i = 0;
        while (record != null && i < record.length && record[i] != 0) {
            int length = record[i] & 0xFF;
            if (i + length >= record.length) {
                return null;
            }
            if ((record[i + 1] & 0xFF) == type) {
                return Arrays.copyOfRange(record, i + 2, i + 1 + length);
            }
            i += length + 1;
        }
        return null;
    }

    /** A reader found by the scan, as the app's listeners see it. */
    private static final class Door extends PeripheralDevice implements Reader {
        Door(String address, OpeningAdvertisement advertisement) {
            super(address, null, advertisement);
        }
    }

    /**
     * The phone's side of the session: the card's reader session (Seos applet selected) answers
     * each APDU of the reader. Without a card session the phone answers with the unknown status.
     */
    private final class CardChannel implements GattPayload, ChannelProvider {
        private ReaderSession card;
        private boolean ready;

        @Override
        public GattPayload getChannel() {
            ready = true;
            return this;
        }

        @Override
        public boolean isValid() {
            return card != null && card.isSessionOpen();
        }

        @Override
        public void reset() {
            ready = false;
            if (card != null) {
                card.close();
                card = null;
            }
        }

        /** The reader speaks first. */
        @Override
        public byte[] getData() {
            return null;
        }

        @Override
        public byte[] apply(byte[] apdu) {
            try {
                if (card == null) {
                    card = sessionManager.openReaderSession(sessionManager.getAppletAid(), true);
                }
                return card.process(ApduCommand.parseHexString(HexUtils.toHex(apdu))).toBytes();
            } catch (RuntimeException e) {
                LOG.warn("No card session answers the reader", e);
                return StatusWord.UNKNOWN.toBytes();
            }
        }

        @Override
        public int getFlags() {
            return 0;
        }

        @Override
        public String getDescription() {
            return "Seos reader session";
        }

        @Override
        public boolean isReady() {
            return ready;
        }
    }
}
