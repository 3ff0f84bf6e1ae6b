/*
 * Backs the MobileKeys API. The constructor wires in the given collaborators, builds the HTTP
 * client from the defaults and one AccessContext, and, when a scan controller is given, makes a
 * ReaderConnector its scan listener. Key listing and endpoint info are read at once on the
 * caller's thread, and any failure is wrapped in MobileKeysException. Setup, update and startup
 * are each submitted to the executor as a task that returns a callback result. Setup and update
 * also pass a runnable that tells every registered listener the keys changed, while startup passes
 * none.
 */
package app.keystore;

import com.assaabloy.mobilekeys.api.ApiConfiguration;
import com.assaabloy.mobilekeys.api.ApplicationProperty;
import com.assaabloy.mobilekeys.api.EndpointInfo;
import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.assaabloy.mobilekeys.api.MobileKeysListener;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;

/**
 * The SDK's MobileKeys: the server tasks (endpoint setup, update, application startup) run one at a
 * time on the executor and answer their callback; keys and endpoint facts are read from the Seos
 * applet.
 */
public class MobileKeysImpl implements MobileKeys {
    /** Listener flag: the endpoint's keys changed. */
    private static final int KEYS_CHANGED = 2;

    private final ExecutorWrapper executor;
    private final Queue<PendingAction> pendingActions;
    private final SecureElementHandler eventHandler;
    private final DeviceInfo deviceInfo;
    private final ApplicationLoader applicationLoader;
    private final KeyListReader keyListReader;
    private final EndpointInfoReader endpointInfoReader;
    private final HttpClient httpClient;
    private final AccessContext accessContext;
    /**
     * Insertion-ordered with no duplicates; add, remove and the notify loop all lock on this set,
     * so the set never changes while listeners are being notified.
     */
    private final Set<MobileKeysListener> listeners = new LinkedHashSet<>();

    public MobileKeysImpl(SeosSessionManager sessionManager, ExecutorWrapper executor, ApiConfiguration configuration,
                          Queue<PendingAction> pendingActions, SecureElementHandler eventHandler, DeviceInfo deviceInfo,
                          ScanController scanController, ApplicationLoader applicationLoader,
                          KeyListReader keyListReader, EndpointInfoReader endpointInfoReader,
                          MobileKeysDefaults defaults) {
        this.executor = executor;
        this.pendingActions = pendingActions;
        this.eventHandler = eventHandler;
        this.deviceInfo = deviceInfo;
        this.applicationLoader = applicationLoader;
        this.keyListReader = keyListReader;
        this.endpointInfoReader = endpointInfoReader;
        // Created once here and shared by every server task this instance submits.
        this.httpClient = defaults.createHttpClient();
        // A single AccessContext for the life of this object; each setup task receives this same
        // instance.
        this.accessContext = new AccessContext(configuration, sessionManager, deviceInfo);
        // With a null controller there is no reader scan. Otherwise scan results go to a
        // ReaderConnector that uses the same session manager as the access context.
        if (scanController != null) {
            scanController.setListener(new ReaderConnector(deviceInfo.getContext(), sessionManager));
        }
    }

    @Override
    public List<MobileKey> listMobileKeys() throws MobileKeysException {
        // Any exception, checked or runtime, becomes a MobileKeysException, with the original kept
        // as its cause.
        try {
            return keyListReader.listKeys();
        } catch (Exception e) {
            throw new MobileKeysException("Failed to list mobile keys", e);
        }
    }

    @Override
    public EndpointInfo getEndpointInfo() throws MobileKeysException {
        try {
            return endpointInfoReader.read();
        } catch (Exception e) {
            throw new MobileKeysException("Failed to read endpoint info", e);
        }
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

    /** Personalises the endpoint with the server's setup exchange for this invitation code. */
    @Override
    public void endpointSetup(MobileKeysCallback callback, String invitationCode) {
        // The empty property array means setup sends no application properties; keysChanged() goes
        // to the executor together with the task.
        executor.submit(new KeySetupTask(pendingActions, httpClient, invitationCode, callback, accessContext,
                eventHandler, deviceInfo, new ApplicationProperty[0]), keysChanged());
    }

    /** Re-reads the endpoint (keys and facts) and records the sync time of its Seos id. */
    @Override
    public void endpointUpdate(final MobileKeysCallback callback) {
        executor.submit(new ApiRequest() {
            @Override
            public TaskResult execute() {
                try {
                    // The returned list is not kept, but a failure here still fails the whole
                    // update through the catch blocks below.
                    keyListReader.listKeys();
                    EndpointInfo info = endpointInfoReader.read();
                    // Without a Seos id, the stored id and sync time are left as they were.
                    if (info.getSeosId() != null) {
                        // The sync time is wall-clock milliseconds since the epoch.
                        deviceInfo.saveSeosId(info.getSeosId(), System.currentTimeMillis());
                    }
                    return new CallbackResult(callback);
                } catch (ApiException e) {
                    return new CallbackResult(callback, e);
                } catch (Exception e) {
                    return new CallbackResult(callback, new ApiException(InternalErrorCode.SECURE_ELEMENT_ERROR, e));
                }
            }
        }, keysChanged());
    }

    /** Loads the applications the endpoint holds, then answers the callback. */
    @Override
    public void applicationStartup(final MobileKeysCallback callback) {
        executor.submit(new ApiRequest() {
            @Override
            public TaskResult execute() {
                // loadApplications returns nothing that is checked here, so the result below is
                // built without an error.
                applicationLoader.loadApplications(callback, httpClient, null, deviceInfo, pendingActions,
                        Collections.<ApplicationProperty>emptyList());
                return new CallbackResult(callback);
            }
        }, null);
    }

    /**
     * A fresh runnable for each submit. When run, it calls onMobileKeysChanged(2) on each listener
     * in the order they were added, holding the set's lock for the whole loop.
     */
    private Runnable keysChanged() {
        return new Runnable() {
            @Override
            public void run() {
                synchronized (listeners) {
                    for (MobileKeysListener listener : listeners) {
                        listener.onMobileKeysChanged(KEYS_CHANGED);
                    }
                }
            }
        };
    }
}
