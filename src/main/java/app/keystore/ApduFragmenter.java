/*
 * Splits an outgoing APDU into link-sized fragments, wraps one control message in a single
 * extension fragment, and parses incoming packets back into fragments. All sizes come from the
 * MTU. setMtu derives the packet body limit and the per-fragment payload size, and fragment,
 * fragmentMessage and parseFragment all read them, so an MTU change affects every later call.
 */
package app.keystore;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApduFragmenter {
    public static final int DEFAULT_MTU = 23;
    public static final int ATT_HEADER_SIZE = 3;
    public static final int HEADER_SIZE = 1;
    public static final int MAX_MTU = 517;
    private static final Logger LOG;
    /**
     * maxBodySize is the MTU less the 3 ATT header bytes, and fragmentSize takes away one more
     * byte for the fragment header. At the default MTU of 23 these are 20 and 19.
     */
    private int maxBodySize;
    private int fragmentSize;

    public ApduFragmenter() {
        this.setMtu(DEFAULT_MTU);
    }

    public void setMtu(int mtu) {
        // The range is 23 to 517 inclusive. A value outside it throws and leaves both sizes
        // unchanged.
        if(mtu < DEFAULT_MTU || mtu > MAX_MTU) {
            throw new IllegalArgumentException("Illegal MTU size: " + mtu);
        }

        this.maxBodySize = mtu - ATT_HEADER_SIZE;
        this.fragmentSize = this.maxBodySize - HEADER_SIZE;
        LOG.debug("Fragment size updated: {}", this.fragmentSize);
    }

    /**
     * Each fragment carries the number of fragments still to follow. For example, 50 bytes at size
     * 19 split into 19, 19 and 12 bytes, which become INITIAL 2, INTERMEDIATE 1 and FINAL 0. A
     * payload that fits in one chunk becomes a single STAND_ALONE fragment with count 0.
     */
    public List<ProtocolV1Fragment> fragment(byte[] apdu) {
        List result = new ArrayList();
        List subFragments = this.splitBytes(apdu, this.fragmentSize);
        int count = subFragments.size();
        // An empty APDU yields zero chunks, so neither branch adds anything and the returned list
        // is empty.
        if(count == 1) {
            result.add(new ProtocolV1Fragment(ProtocolV1Fragment.FragmentType.STAND_ALONE, 0,
                    apdu));
        } else {
            for(int i = 0; i < count; ++i) {
                byte[] subFragment = (byte[]) subFragments.get(i);
                if(i == 0) {
                    result.add(new ProtocolV1Fragment(ProtocolV1Fragment.FragmentType.INITIAL,
                            count - 1, subFragment));
                } else if(i == count - 1) {
                    result.add(new ProtocolV1Fragment(ProtocolV1Fragment.FragmentType.FINAL, 0,
                            subFragment));
                } else {
                    result.add(new ProtocolV1Fragment(ProtocolV1Fragment.FragmentType.INTERMEDIATE,
                            count - 1 - i, subFragment));
                }
            }
        }

        return result;
    }

    public List<ProtocolV1Fragment> fragmentMessage(ApduMessage message) {
        // The type byte is put in front of the body, so the body may hold at most fragmentSize - 1
        // bytes, which is 18 at the default MTU. A null body produces just the type byte.
        if(message.getBody() != null && message.getBody().length > this.fragmentSize - 1) {
            throw new IllegalArgumentException("Fragment body max size exceeded. Allowed: " +
                    (this.fragmentSize - 1) + ", recieved: " + message.getBody().length);
        } else {
            return Collections.singletonList(new ProtocolV1Fragment(ProtocolV1Fragment
                    .FragmentType.EXTENSION, 1, prependByte(message.getBody(),
                    message.getType())));
        }
    }

    public ProtocolV1Fragment parseFragment(byte[] payload) {
        if(payload.length > this.maxBodySize) {
            throw new IllegalArgumentException("Fragment body max size exceeded. Allowed: " +
                    this.maxBodySize + ", recieved: " + payload.length);
        } else {
            // The first byte is decoded twice: into a type by fromBits, and into a count from its
            // low five bits (mask 31). The rest of the bytes form the body, which is empty if only
            // the header arrived. An empty payload fails when payload[0] is read.
            return new ProtocolV1Fragment(ProtocolV1Fragment.FragmentType.fromBits(payload[0]),
                    (byte) (payload[0] & 31), payload.length > 1 ? Arrays
                    .copyOfRange(payload, 1, payload.length) : new byte[0]);
        }
    }

    private List<byte[]> splitBytes(byte[] bytes, int size) {
        List byteArray = new ArrayList();
        ByteArrayInputStream input = new ByteArrayInputStream(bytes);

        // Chunks hold at most size bytes, and only the last one may be shorter. For example, 40
        // bytes at size 19 give 19, 19 and 2.
        while(input.available() > 0) {
            byte[] buffer = new byte[Math.min(size, input.available())];
            if(input.read(buffer, 0, buffer.length) != buffer.length) {
                throw new IllegalStateException("Failed to read bytes from input stream while " +
                        "splitting APDU");
            }

            byteArray.add(buffer);
        }

        return byteArray;
    }

    public int getMaxBodySize() {
        return this.maxBodySize;
    }

    /**
     * Returns a new array with the prefix at index 0, followed by the contents of array. The input
     * array is not modified.
     */
    private static byte[] prependByte(byte[] array, byte prefix) {
        byte[] resultArray;
        if(array == null) {
            resultArray = new byte[]{prefix};
        } else {
            int len = array.length;
            resultArray = new byte[len + 1];
            System.arraycopy(array, 0, resultArray, 1, len);
            resultArray[0] = prefix;
        }

        return resultArray;
    }

    static {
        LOG = LoggerFactory.getLogger(ApduFragmenter.class);
    }
}
