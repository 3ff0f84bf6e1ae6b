/*
 * Runs one Bluetooth session for a credential exchange. It queues outgoing fragments for the link
 * to read, reassembles incoming fragments into a complete message, passes that message to the
 * channel, and queues the channel's reply as the next outgoing fragments. The fragment queue,
 * reassembler, channel and controller hold the shared state. connect must run before write or
 * disconnect, because both use the channel that connect fetches, and disconnect resets all four.
 * Timers in the controller guard each step and report back through onTimeout.
 */
package app.keystore;

import com.assaabloy.mobilekeys.api.ble.Device;
import com.assaabloy.mobilekeys.api.ble.SessionState;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BleSession implements BleTransport, SessionController.TimeoutListener<MessageType> {
    private static final Logger LOG = LoggerFactory.getLogger(BleSession.class);
    private GattPayload channel;

    private Device device;
    private SessionState state;
    private boolean negotiateMtu;
    private final DevicePolicy platform;
    private final ApduFragmenter fragmenter;
    private final ChannelProvider channelProvider;
    private final TaskExecutor scheduler;
    private final ConnectionSettings config;
    private final ProtocolV1Reassembler assembler;
    private final ApduFragmentQueue fragmentQueue;
    private final SessionController controller;

    public BleSession(DevicePolicy platform, ApduFragmenter fragmenter, ChannelProvider
            channelProvider, TaskExecutor scheduler, ConnectionSettings config,
                      ProtocolV1Reassembler assembler, ApduFragmentQueue fragmentQueue,
                      SessionController controller) {
        this.state = SessionState.CLOSED;
        this.negotiateMtu = false;

        this.platform = platform;
        this.fragmenter = fragmenter;
        this.channelProvider = channelProvider;
        this.scheduler = scheduler;
        this.config = config;
        this.assembler = assembler;
        this.fragmentQueue = fragmentQueue;
        this.controller = controller;
    }

    @Override
    public boolean connect(Device device) {
        boolean result = true;
        LOG.trace("open() called with: PeripheralDevice {}", device.address());
        if (!this.isReady()) {
            this.state = SessionState.CONNECTED;
            this.device = device;
            this.negotiateMtu = this.config.shouldNegotiateMtu();
            this.controller.start(this.scheduler, this, this.config
                    .getConnectionTimeout(), this.config.getDisconnectionTimeout(), this.config
                    .getApduTimeout(), this.config.getApduFragmentTimeout());
            this.channel = this.channelProvider.getChannel();
            this.controller.onChannelReady();
            this.state = SessionState.CONNECTED;
            byte[] intitialPayload = this.channel.getData();
            if (intitialPayload != null) {
                this.fragmentQueue.loadBytes(intitialPayload, this.fragmenter);
            }
        } else {
            if (this.device != null && this.device.address().equals(device.address()) && this
                    .fragmentQueue.isAtStart()) {
                LOG.debug("Device {} already have packets waiting");
            } else {
                LOG.warn("Session is already in progress: {}", this.device);
                result = false;
            }
        }

        return result;
    }

    @Override
    public boolean isReady() {
        return this.channel != null && this.channel.isReady();
    }

    @Override
    public void disconnect() {
        LOG.trace("close() called");
        // Timers are cancelled first so none of them can fire against half-reset state.
        this.controller.cancelTimers();
        this.channel.reset();
        this.assembler.reset();
        this.fragmentQueue.clear();
        this.device = null;
        this.state = SessionState.CLOSED;
        this.controller.reset();
    }

    @Override
    public boolean isConnected() {
        LOG.trace("packetsLeft() called");
        return !this.fragmentQueue.isDone();
    }

    @Override
    public byte[] read() {
        LOG.trace("getNextPacket() called");
        this.controller.onPacketRequested();
        byte[] result;
        if (this.isConnected()) {
            // This must be sampled before next moves the cursor, because only the first fragment
            // of a queue starts the APDU timer.
            boolean isStart = this.fragmentQueue.isAtStart();
            ProtocolV1Fragment fragment = this.fragmentQueue.next();
            // On iOS, sending an extension fragment stops the APDU timer instead of starting it.
            if (fragment.isExtension() && this.platform.isIosDevice()) {
                this.controller.stopApduTimer();
            } else if (isStart) {
                this.controller.startApduTimer();
            }

            this.state = SessionState.TRANSMIT;
            result = fragment.toBytes();
            this.platform.onPacketSent(result);
        } else {
            // Returns null once the queue is exhausted.
            LOG.warn("getNextPacket() called without any fragments left");
            result = null;
        }

        return result;
    }

    @Override
    public void write(byte[] packet) {
        // Packets that arrive while the channel is not ready are logged and dropped.
        if (!this.channel.isReady()) {
            LOG.trace("packetReceived() called after session closed with: packet {}", HexUtils
                    .toHex(packet));
        } else {
            LOG.trace("packetReceived() called with: packet {}", HexUtils.toHex(packet));
            this.platform.onPacketReceived(packet);
            this.controller.onPacketArrived();
            ProtocolV1Fragment fragment = this.fragmenter.parseFragment(packet);
            // An extension fragment ends the exchange. The state closes, the device is cleared,
            // and the body goes to the platform as the end-of-transmission payload. The APDU timer
            // is stopped only for peers that are not iOS.
            if (fragment.isExtension()) {
                new ApduMessage(fragment.getBody()).setEotPayload(this.config.getEotPayload());
                if (!this.platform.isIosDevice()) {
                    this.controller.stopApduTimer();
                } else {
                    LOG.info("Received unexpected EOT fragment. Doing disconnect for iOS");
                }

                this.state = SessionState.CLOSED;
                this.device = null;
                this.platform.onEotReceived(fragment.getBody());
            } else {
                // Other fragments accumulate in the reassembler. Until it reports complete, the
                // fragment timer is started again after each one; on completion the timer stops
                // and the reply is built.
                this.assembler.accept(fragment);
                if (this.assembler.isComplete()) {
                    this.controller.stopFragmentTimer();
                    this.sendNextFragment();
                } else {
                    this.state = SessionState.RECEIVE;
                    this.controller.startFragmentTimer();
                }
            }
        }

    }

    /**
     * Drains the reassembled message into the channel and queues what comes back. For an iOS peer
     * with a valid channel, the channel flags are parsed as a message and queued as one extension
     * fragment instead. Type 1 is reported through onEotSent, and any other type through
     * onResponseSent.
     */
    private void sendNextFragment() {
        byte[] fragmentData = this.assembler.drain();
        byte[] apduFragments = this.channel.apply(fragmentData);
        if (this.channel.isValid() && this.platform.isIosDevice()) {
            ApduMessage message = ApduMessage.parse(this.channel.getFlags());
            message.setEotPayload(this.config.getEotPayload());
            if (message.getType() == 1) {
                this.platform.onEotSent();
            } else {
                this.platform.onResponseSent(this.channel.getFlags());
            }

            this.fragmentQueue.loadMessage(message, this.fragmenter);
        } else {
            this.fragmentQueue.loadBytes(apduFragments, this.fragmenter);
            this.state = SessionState.TRANSMIT;
        }

    }

    @Override
    public void onTimeout(MessageType type, long interval) {
        LOG.trace("onTimeout() called with: type {}, interval {}", type.label, interval);
        this.state = SessionState.TIMEOUT;
        this.controller.cancelTimers();
        if (this.platform.isIosDevice()) {
            this.fragmentQueue.loadMessage(new ApduMessage((byte) 4), this.fragmenter);
        }

        this.platform.notifyTimeout(type, interval);
        this.channel.reset();
    }

    @Override
    public void setPriority(int priority) {
        // The value is applied as the new MTU only when the config asked for MTU negotiation at
        // connect, and setMtu throws outside 23 to 517.
        if (this.negotiateMtu) {
            this.fragmenter.setMtu(priority);
        }

    }
}
