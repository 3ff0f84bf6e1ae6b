/*
 * Carries a key system name and, when given, the meta keys a module returned;
 * KeyHelper.refreshKeys posts one on the default EventBus after each module's successful refresh.
 */
package ariane.keyhelper.event;

import com.telnodex.ana.model.IMetaKey;

import java.util.List;

public class RefreshKeyEvent {
    private String mKeySystem;
    private List<IMetaKey> mKeys;

    /**
     * Leaves the key list null, so getKeys returns null for events built this way.
     */
    public RefreshKeyEvent(String keySystem) {
        mKeySystem = keySystem;
    }

    public RefreshKeyEvent(String keySystem, List<IMetaKey> keys) {
        mKeySystem = keySystem;
        mKeys = keys;
    }

    public String getKeySystem() {
        return mKeySystem;
    }

    public List<IMetaKey> getKeys() {
        return mKeys;
    }
}
