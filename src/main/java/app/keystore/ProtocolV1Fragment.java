/*
 * One fragment of a protocol version 1 message: a header byte whose top three bits give the
 * FragmentType and whose low five bits hold a counter, followed by the body. toBytes produces that
 * form, FragmentType.fromBits recovers the type from a header byte, and ProtocolV1Reassembler
 * checks fragments by type and counter.
 */
package app.keystore;

import com.assaabloy.mobilekeys.common.tools.ArrayUtils;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

import java.util.Arrays;

public class ProtocolV1Fragment {
    public static final int PROTOCOL_VERSION = 0x01;

    public static final int MAX_COUNTER = 0x1F;
    public static final int FIRST_INDEX = 1;
    public static final int DEFAULT_COUNT = 1;

    private final FragmentType type;
    private final int counter;
    private final byte[] body;

    public ProtocolV1Fragment(FragmentType type, int counter, byte... body) {
        // A counter above 31 would spill into the type bits of the header, so it is rejected.
        if (counter > MAX_COUNTER) throw new IllegalArgumentException("Counter value must fit into five bits");
        this.type = type;
        this.counter = counter;
        this.body = body;
    }

    public boolean isExtension() {
        return type == FragmentType.EXTENSION && counter == EXTENSION_BIT;
    }

    private static final int EXTENSION_BIT = 1;

    public enum FragmentType {
        INITIAL((byte) (1 << 7)),
        INTERMEDIATE((byte) 0),
        FINAL((byte) (1 << 6)),
        STAND_ALONE((byte) ((1 << 7) | (1 << 6))),
        EXTENSION((byte) ((1 << 7) | (1 << 6) | (1 << 5)));

        private final byte bits;

        public static byte getBits(final FragmentType fragmentType) {
            return fragmentType.bits;
        }

        FragmentType(byte bits) {
            this.bits = bits;
        }

        /**
         * Clears bits 0 to 4 and keeps the top three type bits, giving the mask 0xE0.
         */
        private static final byte EXTENSION_MASK = ~(byte)(1 << 4) & ~(byte)(1 << 3) & ~(byte)(1 << 2) & ~(byte)(1 << 1) & ~(byte)(1 << 0);

        public static FragmentType fromBits(byte value) {
            for (FragmentType type : FragmentType.values()) {
                // Both sides are compared as sign-extended ints, so header 0x82 masks to 0x80 and
                // matches INITIAL. The top-bit patterns 0x20, 0x60 and 0xA0 match no type and
                // throw.
                if (type.bits == (value & EXTENSION_MASK)) {
                    return type;
                }
            }

            throw new EnumConstantNotPresentException(FragmentType.class, HexUtils.toHex((byte) (value & EXTENSION_MASK)));
        }

        public static FragmentType fromName(final String name) {
            return FragmentType.valueOf(FragmentType.class, name);
        }
    }

    public byte[] toBytes() {
        byte[] bytes = new byte[body.length + 1];
        // ORs the type bits with the counter: INITIAL with counter 2 gives header 0x82, and
        // STAND_ALONE with counter 0 gives 0xC0.
        bytes[0] = (byte) ( FragmentType.getBits(type) | ((byte) (counter & 0xFF)) );
        System.arraycopy(body, 0, bytes, 1, body.length);
        return bytes;
    }

    public FragmentType getType() {
        return type;
    }

    public int getCounter() {
        return counter;
    }

    public byte[] getBody() {
        return ArrayUtils.copy(body);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ProtocolV1Fragment)) return false;

        ProtocolV1Fragment that = (ProtocolV1Fragment) other;

        // Bodies are compared by content, consistent with hashCode's use of Arrays.hashCode.
        return counter == that.counter &&
                Arrays.equals(body, that.body) &&
                type == that.type;
    }

    @Override
    public int hashCode() {
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + counter;
        result = 31 * result + (body != null ? Arrays.hashCode(body) : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ProtocolV1Fragment{" +
                "type=" + type +
                ", counter=" + counter +
                ", body=" + HexUtils.toHex(body) +
                '}';
    }
}
