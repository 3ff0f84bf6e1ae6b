/*
 * Holds a list of protocol fragments and a cursor over it. Each load or clear replaces the list
 * and rewinds the cursor to zero, and next hands fragments out in order.
 */
package app.keystore;

import java.util.ArrayList;
import java.util.List;

public class ApduFragmentQueue {
    private int position;
    private List<ProtocolV1Fragment> fragments = new ArrayList();

    public ApduFragmentQueue() {
    }

    public void loadBytes(byte[] bytes, ApduFragmenter fragmenter) {
        this.fragments = fragmenter.fragment(bytes);
        this.position = 0;
    }

    public void loadMessage(ApduMessage message, ApduFragmenter fragmenter) {
        this.fragments = fragmenter.fragmentMessage(message);
        this.position = 0;
    }

    public void clear() {
        this.fragments = new ArrayList();
        this.position = 0;
    }

    /**
     * The cursor moves past the fragment it returns, and reading past the end throws from the
     * list. BleSession checks isDone, through isConnected, before calling this.
     */
    public ProtocolV1Fragment next() {
        return this.fragments.get(this.position++);
    }

    public boolean isDone() {
        return this.position == this.fragments.size();
    }

    /**
     * An empty list is not at start, so a cleared queue never looks like it has fragments waiting.
     */
    public boolean isAtStart() {
        return this.position == 0 && !this.fragments.isEmpty();
    }

    public int getPosition() {
        return this.position;
    }

    /**
     * Only indexes of existing fragments are accepted, so the end position that next reaches
     * cannot be set here.
     */
    public void setPosition(int position) {
        if (position >= this.fragments.size()) {
            throw new IllegalArgumentException("Specified fragment number exceeds number of " +
                    "available fragments");
        } else {
            this.position = position;
        }
    }
}
