package app.keystore;

import java.util.Arrays;

/**
 * A message of the BLE protocol: a type byte and its body. On the wire the type byte comes first
 * (ApduFragmenter prepends it), so a received frame is split into the two.
 */
public class ApduMessage {
    private final byte type;
    private byte[] body;

    /** A received frame: type byte followed by the body. */
    public ApduMessage(byte[] frame) {
        this.type = frame[0];
        this.body = Arrays.copyOfRange(frame, 1, frame.length);
    }

    /** A message of the given type without body. */
    public ApduMessage(byte type) {
        this.type = type;
        this.body = new byte[0];
    }

    /** An extension message whose type byte is the given channel flags. */
    public static ApduMessage parse(int flags) {
        return new ApduMessage((byte) flags);
    }

    /** Sets the body sent after the type byte: the settings' end-of-transmission payload. */
    public void setEotPayload(byte[] payload) {
        this.body = payload == null ? new byte[0] : payload.clone();
    }

    public byte getType() {
        return type;
    }

    public byte[] getBody() {
        return body.clone();
    }
}
