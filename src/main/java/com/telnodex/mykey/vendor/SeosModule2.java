/*
 * Adapts the mobile keys SDK to the app's key-module interface. startModule loads the saved
 * tenant, endpoint and key data from one preference file, initializes the SDK, registers reader,
 * scan and HCE receivers and runs application startup. updateSettings then sets the tenant's lock
 * service codes, configure sets up the endpoint from an invitation code, and refresh updates the
 * endpoint and persists the resulting keys. startMobileKey opens a scan session whose reader
 * events are reported through the stored progress callback mCallback, and a Handler watchdog stops
 * the session after mInterval milliseconds if it is still running. mobileKeysFactory acts as the
 * started flag: it is set through startModule and cleared on failure or by stopModule, and
 * configure, refresh and updateSettings rely on it being set.
 */
package com.telnodex.mykey.vendor;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import ariane.keyhelper.enums.ModuleConfigurationStatus;
import ariane.keyhelper.event.ScanKeyEvent;
import ariane.keyhelper.service.IKeyModule;

import com.telnodex.ana.model.IApiReservation;
import com.telnodex.ana.model.IMetaKey;
import com.telnodex.ana.model.IMobileKeySettings;
import com.telnodex.ana.model.impl.EndpointJson;
import com.telnodex.assaabloymodule.exception.SeosModuleException;
import com.telnodex.assaabloymodule.model.DataKey;
import com.telnodex.assaabloymodule.model.ListDataKeys;
import com.telnodex.assaabloymodule.model.TenantAccount;
import com.telnodex.assaabloymodule.payload.helper.ByteArrayHelper;
import com.telnodex.assaabloymodule.payload.helper.DetailedDidNotUnlockReason;
import com.telnodex.assaabloymodule.payload.helper.DetailedUnlockReason;
import com.telnodex.commons.exception.SakErrorException;
import com.telnodex.commons.service.ICallback;
import com.telnodex.commons.service.IProgressCallback;
import com.telnodex.commons.utils.ISettings;
import com.telnodex.commons.utils.PreferenceUtils;
import com.assaabloy.mobilekeys.api.ApiConfiguration;
import com.assaabloy.mobilekeys.api.EndpointInfo;
import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.assaabloy.mobilekeys.api.MobileKeysListener;
import com.assaabloy.mobilekeys.api.ReaderConnectionController;
import com.assaabloy.mobilekeys.api.ble.OpeningResult;
import com.assaabloy.mobilekeys.api.ble.OpeningStatus;
import com.assaabloy.mobilekeys.api.ble.OpeningTrigger;
import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.Reader;
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionCallback;
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.ble.ScanMode;
import com.assaabloy.mobilekeys.api.ble.ScanStateCallback;
import com.assaabloy.mobilekeys.api.ble.ScanStateListener;
import com.assaabloy.mobilekeys.api.ble.TapOpeningTrigger;
import com.assaabloy.mobilekeys.api.hce.HceConnectionCallback;
import com.assaabloy.mobilekeys.api.hce.HceConnectionEvent;
import com.assaabloy.mobilekeys.api.hce.HceConnectionListener;
import com.assaabloy.seos.access.util.SeosException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SeosModule2 implements IKeyModule, MobileKeysListener {

    /**
     * Returned by getName as the module's name; TAG below holds the same text and is used for
     * logging.
     */
    private final String NAME = "SEOS_MODULE";

    private final String TAG = "SEOS_MODULE";

    /**
     * Key-system identifier that getKeySystem returns.
     */
    private static final String KEY_SYSTEM = "AAH";

    /**
     * A single preference file backs all three PreferenceUtils instances, and each one stores its
     * data under its own key below.
     */
    private static final String FILE_NAME = "assa_pref";

    private static final String PREF_TENANT_ACCOUNT = "pref_tenant_account";

    private static final String PREF_ENDPOINT = "pref_endpoint";

    private static final String PREF_KEYS = "pref_keys";

    /**
     * Endpoint from the last successful configure, restored in startModule; updateSettings resets
     * it to null when the tenant changes, which makes getConfigurationStatus report KO until
     * configure runs again.
     */
    private EndpointJson mActualEndpoint;

    /**
     * Tenant settings last saved by updateSettings; when present at SDK initialization, its
     * service codes replace those from the config.
     */
    private TenantAccount mActualTenantAccount;

    /**
     * SDK entry point; non-null only after startModule has initialized it, and reset to null when
     * startup fails or stopModule runs.
     */
    private MobileKeysApi mobileKeysFactory;

    /**
     * Created in startModule; updateSettings, configure's success callback and saveActualKeys
     * write through these, so startModule must have run first.
     */
    private PreferenceUtils<TenantAccount> mTenantAccountPref;

    private PreferenceUtils<EndpointJson> mEndpointPref;

    private PreferenceUtils<ListDataKeys> mKeysPref;

    /**
     * Receivers registered by addCallback and released by removeCallback; addCallback reuses an
     * existing object after unregistering its old listener.
     */
    private ReaderConnectionCallback readerConnectionCallback;

    private ScanStateCallback scanStateCallback;

    private HceConnectionCallback hceConnectionCallback;

    private boolean mForceReconfigure = false;

    /**
     * Watchdog delay in milliseconds: a scan still running 10000 ms after startMobileKey is
     * stopped with a timeout event.
     */
    private int mInterval = 10000;

    /**
     * Created lazily by startKeyWatchDog on the calling thread's looper; stopScan and each new
     * watchdog clear its pending checks.
     */
    private Handler mHandler;

    /**
     * True from startMobileKey until stopScan; keyIsRunning reports it, and the watchdog uses it
     * to decide whether to stop the scan.
     */
    private boolean mKeyRunning = false;

    /**
     * Keys last listed from the SDK, loaded from preferences in startModule and replaced by
     * saveActualKeys after each refresh; stays null until one of these finds a saved or listed key
     * list.
     */
    private List<IMetaKey> mKeys;

    /**
     * Progress listener of the current scan session, set in startMobileKey and cleared by
     * stopScan; the reader listener reports events only while it is non-null.
     */
    IProgressCallback<Void, ScanKeyEvent> mCallback;

    /**
     * Guards refresh against overlapping endpoint updates; it is set before the update starts and
     * cleared in both completion callbacks.
     */
    private boolean mWaitingKeys;

    /**
     * Builds the scan and API configuration from the settings and initializes the SDK instance; it
     * throws SakErrorException when the instance still reports uninitialized afterwards.
     */
    private void initializeMobileKeysApi(Context context, ISettings config) throws SakErrorException {
        Log.d(TAG, "[initializeMobileKeysApi]");

        mobileKeysFactory = MobileKeysApi.getInstance();

        String applicationId = config.getStringPreference("extras/applicationId");
        String applicationDescription = config.getStringPreference("extras/description");
        List<Integer> lockServicesCode = config.getIntegers("extras/lockServicesCode");

        // A loaded tenant account takes precedence over the config, so service codes set by an
        // earlier updateSettings survive a restart of the module.
        if (mActualTenantAccount != null) {
            lockServicesCode = mActualTenantAccount.getServiceCodes();
        }

        // Configuration is applied only when the instance reports uninitialized; if it already is,
        // the existing scan configuration and service codes stay in effect.
        if (!mobileKeysFactory.isInitialized()) {

            // Tap is the only opening trigger, and the scan is filtered to the lock service codes
            // chosen above.
            OpeningTrigger[] triggers = new OpeningTrigger[]{new TapOpeningTrigger(context)};
            ScanConfiguration scanConfiguration = new ScanConfiguration.Builder(triggers,
                    lockServicesCode.toArray(new Integer[lockServicesCode.size()])).build();

            scanConfiguration.setScanMode(ScanMode.OPTIMIZE_PERFORMANCE);
            ApiConfiguration apiConfiguration = new ApiConfiguration.Builder()
                    .setApplicationId(applicationId)
                    .setApplicationDescription(applicationDescription)
                    .build();

            mobileKeysFactory.initialize(context, apiConfiguration, scanConfiguration);
        }

        // startModule catches this SakErrorException and reports it through its callback.
        if (!mobileKeysFactory.isInitialized()) {
            throw new SakErrorException("Mobile Keys API not initialized", 5002, "KABA_ERROR_SYSTEM");
        }
    }

    /**
     * Registers the given reader-connection and scan-state listeners plus an HCE listener. On a
     * repeat call, each callback object is first unregistered and then re-registered, so the new
     * listener takes the old one's place on the same object.
     */
    private void addCallback(Context context, ReaderConnectionListener readerConnectionListener, ScanStateListener scanStateListener) {
        Log.d(TAG, "[addCallback]");

        if (readerConnectionCallback == null) {
            readerConnectionCallback = new ReaderConnectionCallback(context);
        } else {
            readerConnectionCallback.unregisterReceiver();
        }

        readerConnectionCallback.registerReceiver(readerConnectionListener);

        if (scanStateCallback == null) {
            scanStateCallback = new ScanStateCallback(context);
        } else {
            scanStateCallback.unregisterReceiver();
        }

        scanStateCallback.registerReceiver(scanStateListener);


        if (hceConnectionCallback == null) {
            hceConnectionCallback = new HceConnectionCallback(context);
        } else {
            hceConnectionCallback.unregisterReceiver();
        }

        // HCE session events are received but not acted on; scan outcomes are reported only
        // through the reader listener.
        hceConnectionCallback.registerReceiver(new HceConnectionListener() {
            @Override
            public void onHceSessionOpened() {

            }

            @Override
            public void onHceSessionClosed(int reason) {

            }

            @Override
            public void onHceSessionInfo(HceConnectionEvent.HceConnectionInfoType hceConnectionInfoType) {

            }
        });
    }

    /**
     * Unregisters each callback and nulls it, so the next addCallback creates fresh objects with
     * the Context it is given.
     */
    private void removeCallback() {
        Log.d(TAG, "[removeCallback]");

        if (readerConnectionCallback != null) {
            readerConnectionCallback.unregisterReceiver();
            readerConnectionCallback = null;
        }

        if (scanStateCallback != null) {
            scanStateCallback.unregisterReceiver();
            scanStateCallback = null;
        }

        if (hceConnectionCallback != null) {
            hceConnectionCallback.unregisterReceiver();
            hceConnectionCallback = null;
        }
    }

    /**
     * Reports whether any SDK key belongs to the given reservation and room, parsing both out of
     * the key's label and card number; an SDK error is logged and gives false.
     */
    protected boolean containKey(String reservationNumber, String roomNumber) {
        try {
            for (MobileKey mobileKey : mobileKeysFactory.getMobileKeys().listMobileKeys()) {
                String keyRoom = null;
                String keyReservation = null;
                Log.d(TAG, "[containKey] label:" + mobileKey.getLabel() + "description:" + mobileKey.getCardNumber());

                // the label holds the room after " key for room ", the card number holds the reservation after "-"
                String[] labels = mobileKey.getLabel().replace(" key for room ", "-").split("-");
                // Example: the label "Guest key for room 204" becomes "Guest-204", so the room is
                // "204"; a label with any other dash splits into more than two parts and gives no
                // room.
                if (labels.length == 2) {
                    keyRoom = labels[1];
                }
                // The card number "ABC-98765" gives the reservation "98765"; any split into a
                // number of parts other than two leaves it null, so the key cannot match.
                String[] description = mobileKey.getCardNumber().split("-");
                if (description.length == 2) {
                    keyReservation = description[1];
                }

                if (keyRoom != null && keyReservation != null && keyRoom.equals(roomNumber)
                        && keyReservation.equals(reservationNumber)) {
                    return true;
                }
            }
        } catch (MobileKeysException e) {
            Log.e(TAG, "[containKey] error", e);
        }
        return false;
    }

    public String getName() {
        return NAME;
    }

    /**
     * Loads the persisted state, then on a first start initializes the SDK, registers the
     * listeners and runs the SDK's application startup, which reports its result through callback;
     * if the SDK is already set up, it succeeds at once.
     */
    @Override
    public void startModule(Context context, ISettings config, final ICallback<Void> callback) {
        Log.d(TAG, "[startModule]");

        try {

            // The three helpers point at the same file, and they must exist before updateSettings,
            // configure or refresh persist anything.
            mTenantAccountPref = new PreferenceUtils<>(context, FILE_NAME);
            mEndpointPref = new PreferenceUtils<>(context, FILE_NAME);
            mKeysPref = new PreferenceUtils<>(context, FILE_NAME);

            mActualTenantAccount = mTenantAccountPref.loadJson(TenantAccount.class, PREF_TENANT_ACCOUNT);
            mActualEndpoint = mEndpointPref.loadJson(EndpointJson.class, PREF_ENDPOINT);
            // A missing key list leaves mKeys unchanged, which is null on a first start.
            ListDataKeys mapKeys = mKeysPref.loadJson(ListDataKeys.class, PREF_KEYS);
            if (mapKeys != null) {
                mKeys = mapKeys.getKeys();
            }

            // Only a first start, or a start after a failure or after stopModule, performs SDK
            // setup; otherwise the module is treated as ready.
            if (mobileKeysFactory == null) {
                //configure the mobile keys API
                initializeMobileKeysApi(context, config);
                //setup listener
                addCallback(context, new ReaderConnectionListener() {
                    @Override
                    public void onReaderConnectionOpened(Reader reader, OpeningType openingType) {
                        Log.d(TAG, "[onReaderConnectionOpened] openingType" + openingType);
                        if (mCallback != null) {
                            mCallback.progress(0, new ScanKeyEvent(ScanKeyEvent.Progression.CONNEXION_IS_OPEN));
                        }
                    }

                    // Maps the closed connection to one progress event, then calls succeed
                    // whenever mCallback is set, even when openingResult is null and no progress
                    // event was sent.
                    @Override
                    public void onReaderConnectionClosed(Reader reader, OpeningResult openingResult) {

                        if (openingResult != null) {

                            byte[] transmissionData = openingResult.getStatusPayload();

                            /*
                             * Default progression.
                             */
                            ScanKeyEvent.Progression reason = ScanKeyEvent.Progression.TERMINATE_WITHOUT_RESULT;

                            //extract unlock reason information from the payload
                            if (transmissionData != null && ByteArrayHelper.containsData(transmissionData)) {
                                if (ByteArrayHelper.didUnlock(transmissionData)) {
                                    DetailedUnlockReason un = ByteArrayHelper.DetailedUnlockReason(transmissionData);
                                    Log.d(TAG, "[onReaderConnectionClosed] DetailedUnlockReason:" + un);
                                    reason = ScanKeyEvent.Progression.DOOR_IS_OPEN;
                                } else {
                                    DetailedDidNotUnlockReason unFailed = ByteArrayHelper.DetailedDidNotUnlockReason(transmissionData);
                                    Log.d(TAG, "[onReaderConnectionClosed] DetailedDidNotUnlockReason:" + unFailed);
                                    reason = ScanKeyEvent.Progression.FAILED;
                                }
                            }

                            if (mCallback != null) {
                                // The payload-derived reason is used only for a SUCCESS status;
                                // for example, SUCCESS with an unlock payload gives DOOR_IS_OPEN,
                                // SUCCESS with no payload gives TERMINATE_WITHOUT_RESULT, and any
                                // other status gives FAILED.
                                if (openingResult.getOpeningStatus() == OpeningStatus.SUCCESS) {
                                    mCallback.progress(0, new ScanKeyEvent(reason));
                                } else {
                                    Log.w(TAG, "[onReaderConnectionClosed] openingResult : " + openingResult.getOpeningStatus());
                                    mCallback.progress(0, new ScanKeyEvent(ScanKeyEvent.Progression.FAILED));
                                }
                            }
                        }
                        if (mCallback != null) {
                            mCallback.succeed(null);
                        }
                    }

                    // Sends FAILED and then fails the session listener; mCallback stays set, so
                    // later reader events still reach it until stopScan clears it.
                    @Override
                    public void onReaderConnectionFailed(Reader reader, OpeningType openingType, OpeningStatus openingStatus) {
                        Log.w(TAG, "[onReaderConnectionFailed] onReaderConnectionFailed:" + openingStatus);
                        if (mCallback != null) {
                            mCallback.progress(0, new ScanKeyEvent(ScanKeyEvent.Progression.FAILED));
                            mCallback.failed(new SakErrorException("Failed to scanning", 5002, "ERROR_UNLOCK"));
                        }
                    }
                }, new ScanStateListener() {
                    @Override
                    public void onScanningStarted() {
                        Log.d(TAG, "[onScanningStarted] Scanning has started.");
                    }

                    @Override
                    public void onScanningStopped() {
                        Log.d(TAG, "[onScanningStarted] Scanning has stopped.");
                    }
                });

                //application startup
                mobileKeysFactory.getMobileKeys().applicationStartup(new MobileKeysCallback() {
                    @Override
                    public void handleMobileKeysTransactionCompleted() {
                        Log.e("TAG", "Complete");
                        if (callback != null) {
                            callback.succeed(null);
                        }
                    }

                    @Override
                    public void handleMobileKeysTransactionFailed(MobileKeysException e) {
                        Log.e("TAG", "Error");
                        mobileKeysFactory = null;
                        if (callback != null) {
                            callback.failed(new SakErrorException(e.getMessage(), e, 5002, "KABA_ERROR_SYSTEM"));
                        }
                    }
                });

            } else if (callback != null) {
                callback.succeed(null);
            }
        } catch (SakErrorException error) {
            mobileKeysFactory = null;
            if (callback != null) {
                callback.failed(error);
            }
        }
    }

    /**
     * Releases the receivers, detaches this object as the keys listener added in configure, and
     * drops the SDK reference; scanning and the watchdog are left to stopMobileKey.
     */
    @Override
    public void stopModule() {
        Log.d(TAG, "[stopModule]");
        removeCallback();
        if (mobileKeysFactory != null) {
            if (mobileKeysFactory.getMobileKeys() != null) {
                mobileKeysFactory.getMobileKeys().removeListener(this);
            }
            mobileKeysFactory = null;
        }
    }

    /**
     * OK requires a started SDK and a saved endpoint id that contains mobileId as a substring; for
     * example, the endpoint id "res-42-m7" with mobileId "m7" gives OK. idResort is not consulted.
     */
    @Override
    public ModuleConfigurationStatus getConfigurationStatus(String idResort, String mobileId) {

        ModuleConfigurationStatus status = ModuleConfigurationStatus.KO;

        if (mobileKeysFactory != null) {
            String currentEndpoint = null;
            if (mActualEndpoint != null) {
                currentEndpoint = mActualEndpoint.getEndpointId();
            }
            if (currentEndpoint != null && currentEndpoint.contains(mobileId)) {
                status = ModuleConfigurationStatus.OK;
            }
        }

        return status;
    }

    /**
     * Saves a new tenant account only when it differs from the current one. A change also pushes
     * its service codes into the SDK scan configuration and clears the endpoint, so configure has
     * to run again before getConfigurationStatus reports OK. A JSONException thrown in this block
     * fails the callback.
     */
    @Override
    public void updateSettings(Context context, IMobileKeySettings mobileKeySettings, final ICallback<Void> callback) {

        try {

            TenantAccount newTenantAccount = new TenantAccount(mobileKeySettings);

            // equals decides whether the account changed; an equal account leaves the preferences,
            // scan codes and endpoint untouched and simply succeeds.
            if (mActualTenantAccount == null || ! mActualTenantAccount.equals(newTenantAccount)) {
                mActualTenantAccount = newTenantAccount;

                mTenantAccountPref.saveJson(mActualTenantAccount, PREF_TENANT_ACCOUNT);

                // The scan configuration is read from mobileKeysFactory, so startModule must have
                // succeeded before a tenant change arrives.
                mobileKeysFactory.getScanConfiguration().setLockServiceCodes(mActualTenantAccount.getServiceCodes().
                        toArray(new Integer[mActualTenantAccount.getServiceCodes().size()]));
                mActualEndpoint = null;
                mEndpointPref.saveJson(null, PREF_ENDPOINT);
            }

            if (callback != null) {
                callback.succeed(null);
            }
        } catch (JSONException exception) {
            if (callback != null) {
                callback.failed(new SakErrorException(exception.getMessage(), exception, 5002, "KABA_ERROR_SYSTEM"));
            }
        }
    }

    /**
     * Sets up the SDK endpoint with endpointJson's invitation code and, on success, adopts and
     * persists that endpoint; idResort and mobileId are not used. Without a started SDK, the
     * callback fails with the SeosModuleException passed through convert().
     */
    @Override
    public void configure(String idResort, String mobileId, final EndpointJson endpointJson, final ICallback<Void> callback) {
        try {

            if (mobileKeysFactory == null) {
                throw new SeosModuleException("KABA_ERROR_CONFIG", "Module SEOS not initialized");
            }

            if (mobileKeysFactory.getMobileKeys() == null) {
                throw new SeosModuleException("KABA_ERROR_CONFIG", "Module SEOS MobileKeys is null");
            }

            MobileKeys mobileKeys = mobileKeysFactory.getMobileKeys();
            // Each call adds this object as the keys listener, which makes onMobileKeysChanged
            // receive notifications; stopModule removes it.
            mobileKeys.addListener(this);


            mobileKeysFactory.getMobileKeys().endpointSetup(new MobileKeysCallback() {
                @Override
                public void handleMobileKeysTransactionCompleted() {
                    // The endpoint is recorded only after the SDK confirms setup, so a failed
                    // setup leaves the previous endpoint and the configuration status unchanged.
                    mActualEndpoint = endpointJson;
                    mEndpointPref.saveJson(mActualEndpoint, PREF_ENDPOINT);
                    if (callback != null) {
                        callback.succeed(null);
                    }
                }

                @Override
                public void handleMobileKeysTransactionFailed(MobileKeysException e) {
                    if (callback != null) {
                        callback.failed(new SakErrorException(e.getMessage(), e, 5002, "KABA_ERROR_SYSTEM"));
                    }
                }
            }, endpointJson.getInvitationCode());
        } catch (SeosModuleException exception) {
            Log.e(TAG, exception.getMessage(), exception);
            if (callback != null) {
                callback.failed(exception.convert());
            }
        }
    }

    /**
     * Asks the SDK to update the endpoint; when that completes, it logs the endpoint info,
     * re-lists and saves the keys, and hands getMetaKeys to the listener. A call while an update
     * is pending, or before startModule succeeded, fails the listener at once.
     */
    @Override
    public void refresh(final ICallback<List<IMetaKey>> listener) {
        try {

            if (mWaitingKeys) {
                throw new SeosException("SDK already waiting key");
            }

            if (mobileKeysFactory == null) {
                throw new SeosException("Module SEOS not initialized");
            }

            if (mobileKeysFactory.getMobileKeys() == null) {
                throw new SeosException("Module SEOS MobileKeys is null");
            }

            Log.d(TAG, "[updateEndpoint]");

            // Set only after all checks pass, so an early failure never leaves the flag stuck;
            // both SDK callbacks clear it.
            mWaitingKeys = true;

            mobileKeysFactory.getMobileKeys().
                    endpointUpdate(new MobileKeysCallback() {
                        @Override
                        public void handleMobileKeysTransactionCompleted() {

                            mWaitingKeys = false;
                            printEndpointInfo();
                            // Keys are saved before the listener runs, so the list it receives is
                            // the freshly listed one.
                            saveActualKeys();
                            if (listener != null) {
                                listener.succeed(getMetaKeys());
                            }
                        }

                        @Override
                        public void handleMobileKeysTransactionFailed(MobileKeysException mobileKeysException) {
                            mWaitingKeys = false;
                            if (listener != null) {
                                listener.failed(new SakErrorException(mobileKeysException.getMessage(), mobileKeysException, 5002, "KABA_ERROR_CONTEXT"));
                            }

                        }
                    });
        } catch (SeosException e) {
            if (listener != null) {
                listener.failed(new SakErrorException(e.getMessage(), e, 5002, "KABA_ERROR_CONTEXT"));
            }
        }
    }


    /**
     * Logs the SDK's endpoint info when the SDK is available; an SDK error is only logged.
     */
    private void printEndpointInfo() {
        if (mobileKeysFactory != null && mobileKeysFactory.getMobileKeys() != null) {
            try {
                EndpointInfo endpointInfo = mobileKeysFactory.getMobileKeys().getEndpointInfo();
                Log.d(TAG, "[printEndpointInfo]" + endpointInfo);
            } catch (MobileKeysException e) {
                Log.e(TAG, "[printEndpointInfo] error", e);
            }
        }
    }

    /**
     * Counts keys live from the SDK rather than from mKeys, so the count can differ from
     * getMetaKeys until a refresh; an SDK error yields 0.
     */
    @Override
    public int getNumberKeys() {
        int numberKeys = 0;
        try {
            numberKeys = mobileKeysFactory.getMobileKeys().listMobileKeys().size();
        } catch (MobileKeysException e) {
            Log.e(TAG, "[getNumberKeys] error", e);
        }
        return numberKeys;
    }

    @Override
    public String getKeySystem() {
        return KEY_SYSTEM;
    }

    /**
     * Rebuilds mKeys from the SDK's current keys, tags each key with the current endpoint id, and
     * persists the list; an SDK error while listing leaves both mKeys and the saved list
     * unchanged.
     */
    private void saveActualKeys() {
        List<DataKey> listKeys = new ArrayList<>();

        try {
            for (final MobileKey mobileKey : mobileKeysFactory.getMobileKeys().listMobileKeys()) {
                listKeys.add(new DataKey(mobileKey, getEndpointId()));
            }
            ListDataKeys keys = new ListDataKeys(listKeys);
            mKeys = keys.getKeys();
            mKeysPref.saveJson(keys, PREF_KEYS);

        } catch (MobileKeysException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the cached list, which is null when no keys were ever loaded or refreshed.
     */
    @Override
    public List<IMetaKey> getMetaKeys() {
        return mKeys;
    }

    @Override
    public String getEndpointId() {
        return mActualEndpoint != null ? mActualEndpoint.getEndpointId() : null;
    }

    @Override
    public boolean requierdEndpointCallBack() {
        return false;
    }

    /**
     * Schedules a check mInterval ms later that stops a still-running scan and reports
     * FAILED_TIMEOUT and then succeed to the session listener. Before scheduling, it removes every
     * pending message on mHandler, so only the newest session's check is pending.
     */
    private void startKeyWatchDog(final IProgressCallback<Void, ScanKeyEvent> callback) {

        final Runnable statusChecker = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "[KeyWatchDog] Verify");

                // autoRenew is read before stopScan, so after a timeout stop the finally block
                // re-posts the check once more; that check finds mKeyRunning false and ends the
                // loop. Example: a session started at 0 s is stopped at 10 s, and the re-posted
                // check at 20 s sees it stopped.
                boolean autoRenew = true;
                try {
                    autoRenew = keyIsRunning();
                    if (autoRenew) {
                        Log.d(TAG, "[KeyWatchDog] Key running");

                        // Stop scan
                        Log.d("TAG", "[KeyWatchDog] Stop");
                        // stopScan clears mCallback, but this runnable still holds the session
                        // listener, so the timeout is reported to it directly; stopScan returns
                        // true in both of its branches, so this test passes whenever it is
                        // reached.
                        if (stopScan()) {
                            if (callback != null) {
                                callback.progress(0, new ScanKeyEvent(ScanKeyEvent.Progression.FAILED_TIMEOUT));
                                callback.succeed(null);
                            }
                        }
                    } else {
                        Log.d(TAG, "[KeyWatchDog] Key stopped");
                    }

                } finally {
                    if (autoRenew) {
                        Log.d(TAG, "[KeyWatchDog] continue...");
                        mHandler.postDelayed(this, mInterval);
                    } else {
                        Log.d(TAG, "[KeyWatchDog] stopping.");
                    }
                }
            }
        };

        // Reusing the handler and removing all of its messages drops any check left from an
        // earlier session.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        } else {
            mHandler = new Handler();
        }

        mHandler.postDelayed(statusChecker, mInterval);
    }

    /**
     * Starts a scan session whose outcome arrives through mCallback from the reader listener, or
     * through the watchdog timeout. A scan that is already running or an uninitialized SDK is
     * rejected with SeosException; listener must be non-null because progress is called on it
     * directly, and mobileKeysFactory must be set by startModule.
     */
    @Override
    public void startMobileKey(Context context, IApiReservation reservation, IProgressCallback<Void, ScanKeyEvent> listener) {


        ReaderConnectionController mobileKeysController = MobileKeysApi.getInstance().getReaderConnectionController();

        if (mobileKeysController.isScanning()) {
            Log.w(TAG, "[startMobileKey] Scanning is already started.");
            throw new SeosException("Scanning is already started.");
        }

        if (!mobileKeysFactory.isInitialized()) {
            Log.w(TAG, "[startMobileKey] Mobile Key API is not initialized.");
            throw new SeosException("Mobile Key API is not initialized.");
        }

        // The running flag and mCallback are set before scanning starts, so events that arrive
        // once scanning begins already find the session listener.
        mKeyRunning = true;

        mCallback = listener;

        Log.d(TAG, "[startMobileKey] Starting BLE service and enabling HCE");
        listener.progress(0, new ScanKeyEvent(ScanKeyEvent.Progression.START_SCANNING));

        mobileKeysController.startScanning();

        startKeyWatchDog(listener);

        mobileKeysController.enableHce();
    }

    /**
     * Returns mKeyRunning, the module's own flag, rather than asking the controller whether it is
     * scanning.
     */
    @Override
    public boolean keyIsRunning() {

        MobileKeysApi.getInstance().getReaderConnectionController();

        return mKeyRunning;
    }

    @Override
    public void stopMobileKey() {
        stopScan();
    }

    /**
     * Cancels pending watchdog checks; then, if a session is running, detaches mCallback and stops
     * BLE scanning and HCE. It returns true in both branches.
     */
    private boolean stopScan() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        boolean success = false;

        final ReaderConnectionController mobileKeysController = MobileKeysApi.getInstance().getReaderConnectionController();


        if (keyIsRunning()) {
            Log.w(TAG, "[stopMobileKey] Scanning is stopping...");

            // Clearing mCallback first means reader events that arrive during or after the stop
            // are no longer reported to the session listener.
            mCallback = null;

            mobileKeysController.stopScanning();
            mobileKeysController.disableHce();

            mKeyRunning = false;
            success = true;
        } else {
            Log.w(TAG, "[stopMobileKey] scanning is already stopped.");
            success = true;
        }
        return success;
    }

    /**
     * Receives key-change notifications once configure has registered this object; change type 1
     * logs the endpoint info, 2 is only logged, and any other value is ignored.
     */
    @Override
    public void onMobileKeysChanged(int changeType) {
        if (1 == changeType) {
            Log.d(TAG, "[onMobileKeysChanged] Endpoint has changed");
            printEndpointInfo();
        }
        else if (2 == changeType) {
            Log.d(TAG, "[onMobileKeysChanged] Mobilekeys have changed.");

        }
    }
}
