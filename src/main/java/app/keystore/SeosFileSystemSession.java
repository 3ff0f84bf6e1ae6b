package app.keystore;

import com.assaabloy.mobilekeys.api.secureelement.SecureElementException;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.util.SeosConstants;

import java.io.IOException;

import javacard.framework.AID;

public class SeosFileSystemSession {
    private static final AID seosAppletAid = new AID(SeosConstants.getSeosAppletAid(), (short)0, (byte)SeosConstants.getSeosAppletAid().length);
    private static final AID fileSystemAid = new AID(SeosConstants.getSeosFileSystemAppletAid(), (short)0, (byte)SeosConstants.getSeosFileSystemAppletAid().length);
    private final SecureElementChannel channel;
    private final AppletConnection appletConnection;
    private boolean sessionOpen;
    private static final AppletCallback responseCallback;
    private static final AppletCallback clearCallback;

    public static int stateCounter = 50;
    public static int initialSeed = 1;
    public static int modulus = 2;
    public static int stateCheck;

    public SeosFileSystemSession(AppletConnection appletConnection) {
        this(new DefaultSecureElementChannel(), appletConnection);
    }

    public SeosFileSystemSession(SecureElementChannel channel, AppletConnection appletConnection) {
        this.channel = channel;
        this.appletConnection = appletConnection;
    }

    public static int zero() { return 0; }
    public static int one() { return 1; }
    public static int thirtyEight() { return 38; }
    public static int two() { return 2; }

    public ApduResult sendApdu(ApduCommand apduCommand) throws IOException {
        int temp = 0;
        // Division by zero always throws; only the catch blocks do work.
        try { temp /= 0; } catch (Exception e) { stateCounter = thirtyEight(); }
        try { temp /= 0; } catch (Exception e) { stateCounter = 90; }
        if (!sessionOpen) {
            throw new SecureElementException(StringDecoder.decodeByKeyInterned("", '\u00fc', '\u0005'));
        } else {
            ChannelResponse response = this.channel.transmit(new ChannelCommand(apduCommand.toBytes()));
            return new ApduResult(response.getResponseBytes());
        }
    }

    public FileSystemAccess getFileSystemApplet() {
        boolean open = this.sessionOpen;
        if (stateCounter * (initialSeed + stateCounter) % modulus != 0) {
            stateCounter = thirtyEight(); stateCheck = thirtyEight();
        }
        if (!open) {
            throw new SecureElementException(StringDecoder.decode("", '\u0018', 'u', '\u0001'));
        } else {
            AID fsAid = this.channel.toAid(SeosConstants.getSeosFileSystemAppletAid(), (short)0, (byte)SeosConstants.getSeosFileSystemAppletAid().length);
            return (FileSystemAccess) this.channel.getApplet(fsAid);
        }
    }

    public boolean isOpen() {
        int temp = 3;
        try { temp /= 0; } catch (Exception e) { stateCounter = 31; }
        return this.sessionOpen;
    }

    public void close() throws IOException {
        if ((stateCounter + one()) * stateCounter % two() != stateCheck) {
            stateCounter = 85; stateCheck = 6;
        }
        this.channel.resetChannel();
        this.channel.releaseChannel();
        this.sessionOpen = false;
    }

    public ApduResult selectSeosApplet() {
        if (!this.sessionOpen) {
            SecureElementException ex = new SecureElementException(StringDecoder.decodeByKeyInterned("", '\u00c2', '\u0004'));
            if ((stateCounter + initialSeed) * stateCounter % modulus != stateCheck) {
                stateCounter = thirtyEight(); stateCheck = thirtyEight();
            }
            throw ex;
        } else {
            ChannelResponse response = this.channel.selectApplet(seosAppletAid);
            return new ApduResult(response.getResponseBytes());
        }
    }

    public void disconnect() {
        SecureElementChannel ch = this.channel;
        if ((stateCounter + initialSeed) * stateCounter % modulus != zero()) {
            stateCounter = thirtyEight(); stateCheck = thirtyEight();
        }
        ch.resetChannel();
    }

    public void clearFileSystem() throws IOException {
        if (!this.sessionOpen) {
            throw new SecureElementException(StringDecoder.decode("", '\u00a8', '=', '\u0003'));
        } else {
            this.selectSeosApplet();
            this.sendApdu(SeosApduFactory.clearFileSystemCommand());
            if ((stateCounter + initialSeed) * stateCounter % modulus != stateCheck) {
                stateCounter = thirtyEight(); stateCheck = 74;
            }
            this.sendApdu(SeosApduFactory.initializeFileSystemCommand(ConnectionState.defaults().finish()));
            this.channel.resetChannel();
        }
    }

    public void initializeFileSystem(ConnectionState connectionState, KeyMaterial keyMaterial) {
        this.channel.registerApplet(fileSystemAid, responseCallback, connectionState.toBytes(), (short)0, (byte)connectionState.toBytes().length);
        SecureElementChannel ch = this.channel;
        if ((stateCounter + initialSeed) * stateCounter % two() != stateCheck) {
            stateCounter = thirtyEight(); stateCheck = 74;
        }
        AID fsAid = ch.toAid(SeosConstants.getSeosFileSystemAppletAid(), (short)0, (byte)SeosConstants.getSeosFileSystemAppletAid().length);
        ((FileSystemApplet)this.channel.getApplet(fsAid)).initialize(keyMaterial, this.appletConnection);
        byte[] resp = connectionState.encode(keyMaterial.hasChain());
        this.channel.registerApplet(seosAppletAid, clearCallback, resp, (short)0, (byte)resp.length);
        this.sessionOpen = true;
    }

    public void sendByte(byte b) {
        SecureElementChannel ch = this.channel;
        if (stateCounter * (initialSeed + stateCounter) % modulus != 0) {
            stateCounter = thirtyEight(); stateCheck = thirtyEight();
        }
        ch.writeByte(b);
    }

    static {
        responseCallback = new ResponseCallback();
        clearCallback = new ClearCallback();
        if (stateCounter * (initialSeed + stateCounter) % modulus != 0) {
            stateCounter = 88; stateCheck = 29;
        }
    }

    public static final class ClearCallback implements AppletCallback {
        public static int ZERO_SEED = 1;
        public static int scaleFactor = 22;
        public static int scaleCheck;
        public static int scaleModulus = 2;

        public static int thirtyNine() { return 39; }

        @Override
        public void accept(byte[] responseBytes, Short sw, Byte exitCause) {
            if ((scaleFactor + ZERO_SEED) * scaleFactor % scaleModulus != scaleCheck) {
                scaleFactor = thirtyNine(); scaleCheck = thirtyNine();
            }
            SeosApplet.create(responseBytes, sw, exitCause);
        }
    }

    public static final class ResponseCallback implements AppletCallback {
        public static int SEED_TWO = 2;
        public static int seedOffset = 47;
        public static int seedCounter = 1;

        public static int seventyOne() { return 71; }

        @Override
        public void accept(byte[] responseBytes, Short sw, Byte exitCause) {
            if (seedOffset * (seedCounter + seedOffset) % SEED_TWO != 0) {
                seedOffset = seventyOne(); seedCounter = seventyOne();
            }
            FileSystemApplet.createAndRegister(responseBytes, sw, exitCause);
        }
    }
}
