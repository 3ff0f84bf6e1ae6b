/*
 * Wraps MobileKeysImpl so the key list and endpoint info are fetched once and then served from
 * memory until a secure element change refreshes them. onSecureElementChange reloads both values.
 * When either differs from the cached one, it notifies registered listeners on the executor with a
 * bit mask: 1 for endpoint info, 2 for keys, 3 for both. A preference change whose key ends in
 * lastSyncTime updates the cached endpoint info's sync time in place. The cache methods and both
 * callbacks synchronize on this object, while the listener set has its own lock.
 */
package app.keystore;

import android.content.SharedPreferences;

import com.assaabloy.mobilekeys.api.ApiConfiguration;
import com.assaabloy.mobilekeys.api.EndpointInfo;
import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.assaabloy.mobilekeys.api.MobileKeysListener;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementListener;

import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.Executor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cached wrapper for MobileKeys.
 */
public class MobileKeysCache extends MobileKeysImpl implements SecureElementListener, SharedPreferences.OnSharedPreferenceChangeListener {
    private static final Logger log = LoggerFactory.getLogger(MobileKeysCache.class);

    private final Set<MobileKeysListener> listeners = new HashSet<>();
    private final DeviceInfo keyLoader;
    private final Executor executor;

    private List<MobileKey> cachedMobileKeys;
    private EndpointInfo cachedEndpointInfo;

    public MobileKeysCache(SeosSessionManager sessionManager,
                           ExecutorWrapper storage, ApiConfiguration configuration,
                           Queue<PendingAction> actionQueue,
                           SecureElementHandler elementHandler, DeviceInfo keyLoader,
                           ScanController scanController, ApplicationLoader applicationLoader,
                           KeyListReader listReader, EndpointInfoReader endpointReader,
                           Executor executor) {
        // The parent receives a new MobileKeysDefaults instance, while keyLoader is kept here as
        // well for reading sync times.
        super(sessionManager, storage, configuration, actionQueue, elementHandler, keyLoader, scanController,
                applicationLoader, listReader, endpointReader, new MobileKeysDefaults());
        this.keyLoader = keyLoader;
        this.executor = executor;
    }

    @Override
    public synchronized List<MobileKey> listMobileKeys() throws MobileKeysException {
        if (cachedMobileKeys == null) {
            // A null result is not cached, so it is fetched again on the next call. An exception
            // from the parent propagates and leaves the cache empty.
            cachedMobileKeys = super.listMobileKeys();
        }

        return cachedMobileKeys;
    }

    @Override
    public synchronized EndpointInfo getEndpointInfo() throws MobileKeysException {
        if (cachedEndpointInfo == null) {
            // Later calls return the same object, so the in-place sync-time update below is
            // visible to every holder of it.
            cachedEndpointInfo = super.getEndpointInfo();
        }

        return cachedEndpointInfo;
    }

    @Override
    public void addListener(MobileKeysListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(MobileKeysListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    @Override
    public synchronized void onSecureElementChange() {
        int changeFlags = 0;
        try {
            // The two refreshes run in this order. Endpoint info changed alone gives a mask of 1,
            // keys alone give 2, and both give 3.
            if (refreshEndpointInfo()) {
                // endpoint info changed
                changeFlags |= 1;
            }

            if (refreshMobileKeys()) {
                // mobile keys changed
                changeFlags |= 2;
            }

            if (changeFlags == 0) {
                return;
            }
        } catch (Exception e) {
            log.warn("Unable to update cache", e);
        } finally {
            // Notification is decided in finally, so any bit set before an exception is still
            // reported to listeners.
            if (changeFlags != 0) {
                notifyListeners(changeFlags);
            }
        }
    }

    @Override
    public synchronized void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The update is skipped when no endpoint info is cached or its Seos id is "0". Because the
        // object is changed in place, listeners are not notified.
        if (key.endsWith("lastSyncTime") && cachedEndpointInfo != null &&
                !"0".equals(cachedEndpointInfo.getSeosId())) {
            cachedEndpointInfo.setLastSyncTime(keyLoader.readLastSyncTime(cachedEndpointInfo.getSeosId()));
        }
    }

    private void notifyListeners(final int changeFlags) {
        // Listeners run on the executor, not on the thread holding this monitor. Iteration runs
        // over a copy, so a listener may add or remove listeners inside onMobileKeysChanged.
        executor.execute(new Runnable() {

            @Override
            public void run() {
                synchronized (listeners) {
                    for (final MobileKeysListener listener : new HashSet<>(listeners)) {
                        // The mask is captured per task, so each notification reports the flags of
                        // the refresh that scheduled it.
                        listener.onMobileKeysChanged(changeFlags);
                    }
                }
            }
        });
    }

    /**
     * If nothing was cached yet, any fresh non-null value counts as a change, because equals(null)
     * is false. A fresh null clears the cache without counting as a change. Any failure also
     * clears the cache and returns false, so the next getEndpointInfo fetches again.
     */
    private boolean refreshEndpointInfo() throws MobileKeysException {
        boolean changesDetected = false;
        try {
            final EndpointInfo cached = cachedEndpointInfo;
            cachedEndpointInfo = super.getEndpointInfo();

            // Only a non-null refreshed endpoint info that differs from the cached one counts as a change.
            if (cachedEndpointInfo != null && !cachedEndpointInfo.equals(cached)) {
                changesDetected = true;
            }
        } catch (Exception e) {
            log.warn("Failed to update cache endpoint");
            cachedEndpointInfo = null;
        }

        return changesDetected;
    }

    private boolean refreshMobileKeys() throws MobileKeysException {
        boolean changesDetected = false;
        try {
            final List<MobileKey> cached = cachedMobileKeys;
            cachedMobileKeys = super.listMobileKeys();

            // List.equals compares elements in order, so the same keys in a different order count
            // as a change. A null fresh list throws here and is handled by the catch, which clears
            // the cache and reports no change.
            if (!cachedMobileKeys.equals(cached)) {
                changesDetected = true;
            }
        } catch (Exception e) {
            log.warn("Failed to update cached keys");
            cachedMobileKeys = null;
        }
        return changesDetected;
    }
}
