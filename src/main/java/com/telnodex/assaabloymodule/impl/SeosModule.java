/*
 * Adapts the mobile-keys SDK to the key-module interface and persists its state as JSON in one
 * preference file. startModule must run first: it loads the stored tenant account, endpoint and
 * key list, then initializes the SDK once, and a null mobileKeysFactory is the sign that the
 * module has not started. updateSettings, configure and refresh change the tenant account, the
 * endpoint and the key snapshot, each saving its result back to the same file. startMobileKey
 * registers reader and scan listeners, starts BLE scanning and arms a Handler watchdog. The
 * listeners, the watchdog and stopScan coordinate through the mKeyRunning and mKeyDone flags.
 */
package com.telnodex.assaabloymodule.impl;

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
import com.assaabloy.mobilekeys.api.ble.RssiSensitivity;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.ble.ScanMode;
import com.assaabloy.mobilekeys.api.ble.ScanStateCallback;
import com.assaabloy.mobilekeys.api.ble.ScanStateListener;
import com.assaabloy.mobilekeys.api.ble.TapOpeningTrigger;
import com.assaabloy.seos.access.util.SeosException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Also acts as the SDK's MobileKeysListener: configure registers this instance, so endpoint and
 * key change notices arrive in onMobileKeysChanged.
 */
public class SeosModule implements IKeyModule, MobileKeysListener {

    /**
     * getName returns this value, and the watchdog logs under it.
     */
    private final String NAME = "SEOS_MODULE";
    private final String TAG = "SEOS_MODULE";

    /**
     * The three PreferenceUtils instances all write to this one file and are told apart by the
     * three PREF_ keys below.
     */
    private static final String FILE_NAME = "assa_pref";
    private static final String PREF_TENANT_ACCOUNT = "pref_tenant_account";
    private static final String PREF_ENDPOINT = "pref_endpoint";
    private static final String PREF_KEYS = "pref_keys";
    /**
     * getKeySystem returns this constant.
     */
    private static final String KEY_SYSTEM = "AAH";

    /**
     * Set by initializeMobileKeysApi and reset to null when startModule fails; configure, refresh
     * and getConfigurationStatus treat null as not started.
     */
    private MobileKeysApi mobileKeysFactory;
    /**
     * Callback for BLE reader connection info.
     */
    private ReaderConnectionCallback readerConnectionCallback;
    /**
     * Callback for BLE scan state info.
     */
    private ScanStateCallback scanStateCallback;
    private PreferenceUtils<TenantAccount> mTenantAccountPref;
    private PreferenceUtils<EndpointJson> mEndpointPref;
    private PreferenceUtils<ListDataKeys> mKeysPref;
    /**
     * Current tenant account and endpoint, loaded in startModule; updateSettings replaces the
     * account and clears the endpoint, and configure sets the endpoint again.
     */
    private TenantAccount mActualTenantAccount;
    private EndpointJson mActualEndpoint;
    private boolean mForceReconfigure = false;
    /**
     * Last key snapshot, either loaded from preferences or rebuilt by saveActualKeys; stays null
     * until one of those succeeds.
     */
    private List<IMetaKey> mKeys;
    /**
     * True while an endpointUpdate is in flight, so a second refresh fails at once instead of
     * starting another update; both SDK callbacks clear it.
     */
    private boolean mWaitingKeys;
    private Handler mHandler;
    /**
     * Watchdog delay in milliseconds; with 10000 the first check runs 10 s after scanning starts
     * and repeats every 10 s while the key is running.
     */
    private int mInterval = 10000;
    /**
     * mKeyRunning is true from startMobileKey until stopScan runs. mKeyDone becomes true when the
     * reader connection closes or fails, which stops the watchdog from also reporting a timeout.
     */
    private boolean mKeyRunning = false;
    private boolean mKeyDone = false;

    /**
     * Initialize MobileKeys SDK.
     */
    private void initializeMobileKeysApi(Context context, ISettings settings) throws SakErrorException {

        Log.d(TAG, "[initializeMobileKeysApi]");
        mobileKeysFactory = MobileKeysApi.getInstance();

        // Service codes from settings are only the fallback: a stored tenant account overrides
        // them, so after updateSettings the account's codes are used at the next initialization.
        final String applicationId = settings.getStringPreference("extras/applicationId");
        final String description = settings.getStringPreference("extras/description");
        List<Integer> lockServicesCode = settings.getIntegers("extras/lockServicesCode");
        if (mActualTenantAccount != null) {
            lockServicesCode = mActualTenantAccount.getServiceCodes();
        }

        // The SDK is a process-wide singleton; if it is already initialized, the scan and API
        // configuration built here is not applied again.
        if (!mobileKeysFactory.isInitialized()) {
            // The tap trigger is the only opening trigger, and the lock service codes are copied
            // into a presized Integer array for the builder.
            final ScanConfiguration scanConfiguration = new ScanConfiguration.Builder(
                    new OpeningTrigger[]{
                            new TapOpeningTrigger(context)
                    },
                    lockServicesCode.toArray(new Integer[lockServicesCode.size()]))
                    .build();

            scanConfiguration.getReaderConnectionParams().setConnectionTimeout(10000);
            scanConfiguration.setScanMode(ScanMode.OPTIMIZE_PERFORMANCE);
            scanConfiguration.setRssiSensitivity(RssiSensitivity.HIGH);

            final ApiConfiguration apiConfiguration = new ApiConfiguration.Builder()
                    .setApplicationId(applicationId)
                    .setApplicationDescription(description)
                    .build();

            mobileKeysFactory.initialize(context, apiConfiguration, scanConfiguration);
        }
        // This is rechecked after initialize because a failed initialization leaves the SDK
        // uninitialized. The SakErrorException is handled by startModule.
        if (!mobileKeysFactory.isInitialized()) {
            throw new SakErrorException("Mobile Key API is not initialized.", 5002, "KABA_ERROR_SYSTEM");
        }
    }

    private void addCallback(Context context, ReaderConnectionListener readerListener, ScanStateListener scanStateListener) {
        Log.d(TAG, "[addCallback]");
        // Callback objects are created on first use and then reused; the old receiver is
        // unregistered before the new listener is registered, so only the listeners from the
        // latest startMobileKey get events.
        if (readerConnectionCallback == null) {
            readerConnectionCallback = new ReaderConnectionCallback(context);
        } else {
            readerConnectionCallback.unregisterReceiver();
        }
        readerConnectionCallback.registerReceiver(readerListener);
        if (scanStateCallback == null) {
            scanStateCallback = new ScanStateCallback(context);
        } else {
            scanStateCallback.unregisterReceiver();
        }
        scanStateCallback.registerReceiver(scanStateListener);
    }

    /**
     * Remove Callbacks.
     */
    private void removeCallback() {
        Log.d(TAG, "[removeCallback]");
        // Fields are set to null after unregistering, so the next addCallback creates fresh
        // callbacks bound to the context it is given.
        if (readerConnectionCallback != null) {
            readerConnectionCallback.unregisterReceiver();
            readerConnectionCallback = null;
        }
        if (scanStateCallback != null) {
            scanStateCallback.unregisterReceiver();
            scanStateCallback = null;
        }
    }

    /**
     * Check whether a stored mobile key matches the given reservation and room.
     */
    protected boolean containKey(String reservationNumber, String roomNumber) {
        try {
            // Each SDK key is parsed; for example, the label "Deluxe key for room 101" becomes
            // "Deluxe-101", which gives room "101", and the card number "ABC-12345" gives
            // reservation "12345". A part with a different number of "-" segments leaves that
            // value null, and the key is skipped.
            for (MobileKey key : mobileKeysFactory.getMobileKeys().listMobileKeys()) {
                String kRoom = null;
                String kReservation = null;
                Log.d(TAG, "[containKey] label:" + key.getLabel() + "description:" + key.getCardNumber());
                // The room number follows " key for room " in the label
                String[] labels = key.getLabel().replace(" key for room ", "-").split("-");
                if (labels.length == 2) {
                    kRoom = labels[1];
                }
                // The reservation number follows the "-" in the card number
                String[] desc = key.getCardNumber().split("-");
                if (desc.length == 2) {
                    kReservation = desc[1];
                }
                if (kRoom != null && kReservation != null && kRoom.equals(roomNumber)
                        && kReservation.equals(reservationNumber)) {
                    return true;
                }
            }
        } catch (MobileKeysException e) {
            // An SDK error is logged, and the method then reports no match.
            Log.e(TAG, "[containKey] error", e);
        }
        return false;
    }

    public String getName() {
        return NAME;
    }

    @Override
    public void startModule(Context context, ISettings settings, ICallback<Void> callback) {
        Log.d(TAG, "[startModule]");
        try {
            // The three helpers share one file, each reading its own key.
            mTenantAccountPref = new PreferenceUtils<>(context,
                    FILE_NAME);
            mEndpointPref = new PreferenceUtils<>(context,
                    FILE_NAME);
            mKeysPref = new PreferenceUtils<>(context,
                    FILE_NAME);
            // A missing stored value leaves the field null, which the rest of the class reads as
            // not configured; only the key list is null-checked here.
            mActualTenantAccount = mTenantAccountPref.loadJson(TenantAccount.class, PREF_TENANT_ACCOUNT);
            mActualEndpoint = mEndpointPref.loadJson(EndpointJson.class, PREF_ENDPOINT);
            ListDataKeys dataKeys = mKeysPref.loadJson(ListDataKeys.class, PREF_KEYS);
            if (dataKeys != null) {
                mKeys = dataKeys.getKeys();
            }
            // Initialization happens only while the factory is null. A repeated startModule
            // reloads the preferences and reports success.
            if (mobileKeysFactory == null) {
                initializeMobileKeysApi(context, settings);
                if (callback != null) {
                    callback.succeed(null);
                }
            } else if (callback != null) {
                callback.succeed(null);
            }
        } catch (SakErrorException e) {
            // Clearing the factory lets a later startModule retry initialization instead of taking
            // the already-started branch.
            mobileKeysFactory = null;
            if (callback != null) {
                callback.failed(e);
            }
        }

    }

    @Override
    public void stopModule() {
        Log.d(TAG, "[stopModule]");
    }

    @Override
    public ModuleConfigurationStatus getConfigurationStatus(String resortId, String mMobileId) {
        // OK requires a started module and a stored endpoint id that contains the mobile id as a
        // substring; for example, endpoint id "EP-42" with mobile id "42" gives OK, and no stored
        // endpoint gives KO.
        if (mobileKeysFactory != null) {
            String endpointId = null;
            if (mActualEndpoint != null) {
                endpointId = mActualEndpoint.getEndpointId();
            }
            if (endpointId != null && endpointId.contains(mMobileId)) {
                return ModuleConfigurationStatus.OK;
            }
        }
        return ModuleConfigurationStatus.KO;
    }

    @Override
    public void updateSettings(Context context, IMobileKeySettings mobileKeySettings, ICallback<Void> callback) {
        try {
            // Building the TenantAccount can throw JSONException. Work is done only when the
            // account differs from the current one by equals, so repeating the same settings
            // changes nothing and still succeeds.
            final TenantAccount tenantAccount = new TenantAccount(mobileKeySettings);
            // Relies on startModule having set mTenantAccountPref and mobileKeysFactory; both are
            // used here without a null check.
            if (mActualTenantAccount == null || !mActualTenantAccount.equals(tenantAccount)) {
                mActualTenantAccount = tenantAccount;
                mTenantAccountPref.saveJson(mActualTenantAccount, PREF_TENANT_ACCOUNT);
                // The new service codes are pushed into the live scan configuration, so the next
                // scan uses them without reinitializing the SDK.
                ScanConfiguration scanConfiguration = mobileKeysFactory.getReaderConnectionController()
                        .getScanConfiguration();
                scanConfiguration.setLockServiceCodes(
                        mActualTenantAccount.getServiceCodes().toArray(
                                new Integer[mActualTenantAccount.getServiceCodes().size()]));
                // Clearing the endpoint makes getConfigurationStatus return KO and getEndpointId
                // return null until configure succeeds for the new account.
                mActualEndpoint = null;
                mEndpointPref.saveJson(mActualEndpoint, PREF_ENDPOINT);
            }
            if (callback != null) {
                callback.succeed(null);
            }
        } catch (JSONException e) {
            if (callback != null) {
                // JSON errors reach the caller as SakErrorException with code 5002 and
                // KABA_ERROR_SYSTEM.
                callback.failed(new SakErrorException(e.getMessage(), e, 5002, "KABA_ERROR_SYSTEM"));
            }
        }
    }

    @Override
    public void configure(String hotelId, String mobileId, final EndpointJson endpointJson, final ICallback<Void> callback) {
        try {
            // Precondition failures throw SeosModuleException, which the catch below turns into
            // the callback's error through convert().
            if (mobileKeysFactory == null) {
                throw new SeosModuleException("KABA_ERROR_CONFIG", "Module SEOS not initialized");
            }
            if (mobileKeysFactory.getMobileKeys() == null) {
                throw new SeosModuleException("KABA_ERROR_CONFIG", "Module SEOS MobileKeys is null");
            }
            MobileKeys keys = mobileKeysFactory.getMobileKeys();
            // Registers this module for SDK change notices before the setup starts.
            keys.addListener(this);
            // Setup is asynchronous: the endpoint is stored only when the SDK reports completion,
            // so a failed setup leaves the previous endpoint in place.
            mobileKeysFactory.getMobileKeys().endpointSetup(
                    new MobileKeysCallback() {
                        @Override
                        public void handleMobileKeysTransactionCompleted() {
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
                    },
                    endpointJson.getInvitationCode());
        } catch (SeosModuleException e) {
            Log.e(TAG, e.getMessage(), e);
            if (callback != null) {
                callback.failed(e.convert());
            }
        }
    }

    @Override
    public void refresh(final ICallback<List<IMetaKey>> listener) {

        try {
            // All three checks fail through the same catch, so the listener always gets code 5002
            // with KABA_ERROR_CONTEXT.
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
            // Set just before the call and cleared in both completion and failure, so a finished
            // update in either direction allows the next refresh.
            mWaitingKeys = true;
            mobileKeysFactory.getMobileKeys().endpointUpdate(
                    new MobileKeysCallback() {
                        @Override
                        public void handleMobileKeysTransactionCompleted() {
                            mWaitingKeys = false;
                            printEndpointInfo();
                            // The snapshot is rebuilt before the listener is told, so getMetaKeys
                            // hands it the fresh list.
                            saveActualKeys();
                            if (listener != null) {
                                listener.succeed(getMetaKeys());
                            }

                        }

                        @Override
                        public void handleMobileKeysTransactionFailed(MobileKeysException e) {
                            mWaitingKeys = false;
                            if (listener != null) {
                                listener.failed(new SakErrorException(e.getMessage(), e, 5002, "KABA_ERROR_CONTEXT"));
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
     * Print the endpoint Information
     */
    private void printEndpointInfo() {

        // Logging only; it is skipped quietly when the module is not started, and SDK errors are
        // just logged.
        if ((mobileKeysFactory != null) && (mobileKeysFactory.getMobileKeys() != null)) {
            try {
                final EndpointInfo endpointInfo = mobileKeysFactory.getMobileKeys().getEndpointInfo();
                Log.d(TAG, "[printEndpointInfo]" + endpointInfo);
            } catch (MobileKeysException e) {
                Log.e(TAG, "[printEndpointInfo] error", e);
            }
        }
    }

    @Override
    public int getNumberKeys() {
        int size = 0;
        try {
            // Returns 0 when the SDK throws MobileKeysException.
            size = mobileKeysFactory.getMobileKeys().listMobileKeys().size();
        } catch (MobileKeysException e) {
            Log.e(TAG, "[getNumberKeys] error", e);
        }
        return size;
    }

    @Override
    public String getKeySystem() {
        return KEY_SYSTEM;
    }

    private void saveActualKeys() {
        // Each SDK key is wrapped as a DataKey tagged with the current endpoint id, which can be
        // null. On an SDK error, both mKeys and the stored list keep their previous values.
        List<DataKey> metaKeys = new ArrayList<>();
        try {
            for (MobileKey key : mobileKeysFactory.getMobileKeys().listMobileKeys()) {
                metaKeys.add(new DataKey(key, this.getEndpointId()));
            }
            ListDataKeys dataKeys = new ListDataKeys(metaKeys);
            mKeys = dataKeys.getKeys();
            mKeysPref.saveJson(dataKeys, PREF_KEYS);
        } catch (MobileKeysException e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<IMetaKey> getMetaKeys() {
        // Returns the shared list itself, which can be null before any load or refresh.
        return mKeys;
    }

    @Override
    public String getEndpointId() {
        // Null when no endpoint is stored or after updateSettings cleared it.
        return mActualEndpoint != null ? mActualEndpoint.getEndpointId() : null;
    }

    @Override
    public boolean requierdEndpointCallBack() {
        // Always reports that no endpoint callback is needed.
        return false;
    }

    private void startKeyWatchDog(final IProgressCallback<Void, ScanKeyEvent> callback) {

        // Trace for a scan that never closes: at 10 s the key is running, so stopScan runs,
        // FAILED_TIMEOUT and succeed are reported, and finally posts the runnable again; at 20 s
        // the key is stopped, so it is not posted again.
        final Runnable statusChecker = new Runnable() {
            @Override
            public void run() {
                Log.d(NAME, "[KeyWatchDog] Verify");
                boolean alwaysRunning = true;
                try {
                    if (keyIsRunning()) {
                        Log.d(NAME, "[KeyWatchDog] Key running");
                        Log.d(TAG, "[KeyWatchDog] Stop");
                        // stopScan returns true in every case, so whenever the key is still
                        // running and no result was reported, this reports FAILED_TIMEOUT and
                        // then succeed. It also sets mKeyRunning to false.
                        if (stopScan() && callback != null && !mKeyDone) {
                            callback.progress(0, new ScanKeyEvent(ScanKeyEvent.Progression.FAILED_TIMEOUT));
                            callback.succeed(null);
                        }
                    } else {
                        Log.d(NAME, "[KeyWatchDog] Key stopped");
                        alwaysRunning = false;
                    }
                } finally {
                    if (alwaysRunning) {
                        Log.d(NAME, "[KeyWatchDog] continue...");
                        mHandler.postDelayed(this, mInterval);
                    } else {
                        Log.d(NAME, "[KeyWatchDog] stopping.");
                    }
                }
            }
        };
        // Removing all pending messages leaves at most one watchdog per scan. A new Handler binds
        // to the calling thread's Looper, so the first scan must start on a thread that has one.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        } else {
            mHandler = new Handler();
        }
        mHandler.postDelayed(statusChecker, mInterval);
    }

    @Override
    public void startMobileKey(Context context, IApiReservation reservation, final IProgressCallback<Void, ScanKeyEvent> callback) {

        // Order matters: both checks throw before any state changes, the flags are reset before
        // the listeners are registered, and scanning starts only after the listeners are in place.
        ReaderConnectionController readerConnectionController = MobileKeysApi.getInstance()
                .getReaderConnectionController();
        /*
         * Start BLE scanning if not already started.
         */
        if (readerConnectionController.isScanning()) {
            Log.w(TAG, "[startMobileKey] Scanning is already started.");
            throw new SeosException("Scanning is already started.");
        }

        // Uses mobileKeysFactory directly, so startModule must have succeeded before this is
        // called.
        if (!mobileKeysFactory.isInitialized()) {
            Log.w(TAG, "[startMobileKey] Mobile Key API is not initialized.");
            throw new SeosException("Mobile Key API is not initialized.");
        }
        // Resetting mKeyDone lets the watchdog report a timeout for this scan even if an earlier
        // scan had finished.
        mKeyRunning = true;
        mKeyDone = false;
        Log.d(TAG, "[startMobileKey] Starting BLE service and enabling HCE");

        callback.progress(0, new ScanKeyEvent(ScanKeyEvent.Progression.START_SCANNING));

        addCallback(context, new ReaderConnectionListener() {

            @Override
            public void onReaderConnectionOpened(Reader reader, OpeningType openingType) {
                Log.d(TAG, "[onReaderConnectionOpened] openingType" + openingType);
                callback.progress(0, new ScanKeyEvent(ScanKeyEvent.Progression.CONNEXION_IS_OPEN));
            }

            @Override
            public void onReaderConnectionClosed(Reader reader, OpeningResult openingResult) {
                // Outcome: a payload with data and an unlock gives DOOR_IS_OPEN, data without an
                // unlock gives FAILED, and no data gives TERMINATE_WITHOUT_RESULT. Any status
                // other than SUCCESS reports FAILED instead, and a null result reports no progress
                // at all.
                if (openingResult != null) {

                    // A payload may be available in the scanning result.
                    final byte[] payload = openingResult.getStatusPayload();

                    ScanKeyEvent.Progression progress = ScanKeyEvent.Progression.TERMINATE_WITHOUT_RESULT;
                    if (payload != null && ByteArrayHelper.containsData(payload)) {
                        if (ByteArrayHelper.didUnlock(payload)) {
                            final DetailedUnlockReason unlockReason = ByteArrayHelper.DetailedUnlockReason(payload);
                            Log.d(TAG, "[onReaderConnectionClosed] DetailedUnlockReason:" + unlockReason);
                            progress = ScanKeyEvent.Progression.DOOR_IS_OPEN;
                        } else {
                            final DetailedDidNotUnlockReason didNotUnlockReason = ByteArrayHelper.DetailedDidNotUnlockReason(payload);
                            Log.d(TAG, "[onReaderConnectionClosed] DetailedDidNotUnlockReason:" + didNotUnlockReason);
                            progress = ScanKeyEvent.Progression.FAILED;
                        }
                    }

                    if (openingResult.getOpeningStatus() == OpeningStatus.SUCCESS) {
                        callback.progress(0, new ScanKeyEvent(progress));
                    } else {
                        Log.w(TAG, "[onReaderConnectionClosed] openingResult : " + openingResult.getOpeningStatus());
                        callback.progress(0, new ScanKeyEvent(ScanKeyEvent.Progression.FAILED));
                    }
                }
                // Only mKeyDone changes here; mKeyRunning stays true, so the next watchdog tick
                // still runs stopScan, which unregisters the listeners and stops scanning but
                // reports no timeout.
                mKeyDone = true;
                callback.succeed(null);
            }

            @Override
            public void onReaderConnectionFailed(Reader reader, OpeningType openingType, OpeningStatus openingStatus) {
                Log.w(TAG, "[onReaderConnectionFailed] onReaderConnectionFailed:" + openingStatus);
                // A failed connection reports FAILED progress and then an ERROR_UNLOCK error
                // instead of succeed; mKeyDone again suppresses the watchdog's timeout report.
                callback.progress(0, new ScanKeyEvent(ScanKeyEvent.Progression.FAILED));
                mKeyDone = true;
                callback.failed(new SakErrorException("Failed to scanning", 5002, "ERROR_UNLOCK"));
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
        readerConnectionController.startScanning();

        // Start watchdog that stops the scan after the interval
        startKeyWatchDog(callback);
    }

    @Override
    public boolean keyIsRunning() {

        ReaderConnectionController readerConnectionController = MobileKeysApi.getInstance()
                .getReaderConnectionController();

        // The result comes from mKeyRunning alone, not from the SDK controller's isScanning state.
        return mKeyRunning;
    }

    /**
     * Stop scanning and remove all callbacks.
     */
    @Override
    public void stopMobileKey() {
        // The return value is ignored; see stopScan for what it does.
        stopScan();
    }

    private boolean stopScan() {
        // Cancels the pending watchdog first, so it cannot fire after a manual stop; when the
        // watchdog itself calls this, its finally block posts it again.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        ReaderConnectionController readerConnectionController = MobileKeysApi.getInstance()
                .getReaderConnectionController();

        // Only the first call after startMobileKey unregisters the listeners and stops scanning;
        // later calls just log.
        if (keyIsRunning()) {
            Log.w(TAG, "[stopMobileKey] Scanning is stopping...");
            removeCallback();
            readerConnectionController.stopScanning();
            mKeyRunning = false;
        } else {
            Log.w(TAG, "[stopMobileKey] scanning is already stopped.");
        }
        return true;
    }

    @Override
    public void onMobileKeysChanged(int changeType) {
        // 1: endpoint changed, 2: mobile keys changed
        if (1 == changeType) {
            Log.d(TAG, "[onMobileKeysChanged] Endpoint has changed");
            printEndpointInfo();
        } else if (2 == changeType) {
            // Nothing is updated here; mKeys changes only through refresh and startModule.
            Log.d(TAG, "[onMobileKeysChanged] Mobilekeys have changed.");
        }
    }
}
