/*
 * Rebuilds a message from fragments fed in arrival order. An INITIAL fragment opens it,
 * INTERMEDIATE ones append, and a FINAL or STAND_ALONE one closes it. Counters are checked against
 * the expected total, so a lost or misordered fragment raises a recoverable BleProtocolException.
 * Callers poll isComplete, then call drain to take the bytes and reset, while reset alone discards
 * a partial message.
 */
package app.keystore;

import com.assaabloy.mobilekeys.common.tools.ArrayUtils;
import com.assaabloy.mobilekeys.common.tools.ByteUtils;

public class ProtocolV1Reassembler {
    private ReassemblyState state;
    private byte[] buffer;
    private int expectedFragments = ProtocolV1Fragment.DEFAULT_COUNT;
    private int receivedFragments = 0;

    public ProtocolV1Reassembler() {
        this.state = ReassemblyState.EMPTY;
        this.buffer = new byte[0];
    }

    public void accept(final ProtocolV1Fragment fragment) {
        switch (fragment.getType()) {
            case INITIAL:
                acceptInitial(fragment);
                break;
            case FINAL:
            case STAND_ALONE:
                acceptFinal(fragment);
                break;
            case INTERMEDIATE:
                acceptIntermediate(fragment);
                break;
            default:
                throw new BleProtocolException("Fragment type not handled: " + fragment.getType(), true);
        }
    }

    public boolean isComplete() {
        return receivedFragments == expectedFragments;
    }

    public int getReceivedCount(){
        return receivedFragments;
    }
    private int nextIndex() {
        return ProtocolV1Fragment.FIRST_INDEX + receivedFragments;
    }

    public enum ReassemblyState {
        EMPTY,
        PROCESSING;

        public static ReassemblyState fromName(final String name) {
            return ReassemblyState.valueOf(ReassemblyState.class, name);
        }
    }

    public byte[] drain() {
        byte[] data = ArrayUtils.copy(buffer);
        state = ReassemblyState.EMPTY;
        expectedFragments = ProtocolV1Fragment.DEFAULT_COUNT;
        receivedFragments = 0;
        buffer = new byte[0];
        return data;
    }

    public void reset() {
        state = ReassemblyState.EMPTY;
        expectedFragments = ProtocolV1Fragment.DEFAULT_COUNT;
        receivedFragments = 0;
        buffer = new byte[0];
    }

    private void acceptInitial(final ProtocolV1Fragment fragment) {
        // A new INITIAL is refused until drain or reset puts the state back to EMPTY, even after a
        // message completed.
        if (state != ReassemblyState.EMPTY) throw new BleProtocolException("Received initial fragment when buffer was not empty");

        // The initial counter is the number of fragments still to follow: counter 2 expects three
        // in total, so the intermediate must carry counter 1 and the final must arrive third.
        expectedFragments = ProtocolV1Fragment.DEFAULT_COUNT + fragment.getCounter();
        receivedFragments = 1;
        buffer = fragment.getBody();
        state = ReassemblyState.PROCESSING;
    }

    private void acceptFinal(final ProtocolV1Fragment fragment) {
        // STAND_ALONE passes in EMPTY state because nextIndex 1 equals the default expected count
        // of 1, which makes a one-fragment message.
        if (state == ReassemblyState.EMPTY && fragment.getType() != ProtocolV1Fragment.FragmentType.STAND_ALONE) throw new BleProtocolException("Lost initial APDU fragment", true);
        if (nextIndex() != expectedFragments) throw new BleProtocolException("Missing fragment detected, index: " + receivedFragments, true);

        buffer = ByteUtils.join(buffer, fragment.getBody());
        receivedFragments += 1;
    }

    private void acceptIntermediate(final ProtocolV1Fragment fragment) {
        if (state == ReassemblyState.EMPTY) throw new BleProtocolException("Lost initial APDU fragment", true);
        // With 3 expected and 1 received, nextIndex is 2, so the intermediate's counter must be 1;
        // any other value means a fragment went missing.
        if (expectedFragments - nextIndex() != fragment.getCounter()) throw new BleProtocolException("Missing fragment detected, index: " + receivedFragments, true);

        buffer = ByteUtils.join(buffer, fragment.getBody());
        receivedFragments += 1;
    }
}
