/*
 * Wraps an IDConnectManager to register a wallet for an endpoint, keep its cards synchronised and
 * unlock a door over BLE by activating the card that matches a reservation number. initManager
 * must run first: it creates the manager with the four listeners held in fields, and every later
 * method goes through that manager. Results come back through three stored callbacks: the manager
 * callback for setup errors, the synchronise callback for sync events, and the unlock callback for
 * reader events. A completed sync rebuilds the cached meta-key list that getMetasKey returns, and
 * _isRunning records whether a card was activated and not yet stopped.
 */
package com.zenravel.ariane.kaba;

import android.content.Context;
import android.util.Log;

import com.telnodex.ana.model.IMetaKey;
import com.calrolix.lokplatform.persistence.PersistentStoreException;
import com.calrolix.secureelement.SeConnectionException;
import com.calrolix.utilities.ByteArray;
import com.elrevia.core.api.IDConnectFactory;
import com.elrevia.core.api.IDConnectManager;
import com.elrevia.params.AppStatus;
import com.elrevia.params.ConfirmationMethod;
import com.elrevia.params.ProfileIDs;
import com.elrevia.params.Property;
import com.elrevia.params.PropertyKeys;
import com.elrevia.params.WalletApplication;
import com.elrevia.sdk.ble.BLEConfigParams;
import com.elrevia.sdk.ble.BLEFileSelectionModes;
import com.elrevia.sdk.enums.BLEPluginTypes;
import com.elrevia.sdk.enums.PluginMessageTypes;
import com.elrevia.sdk.exceptions.DataIncompatibleException;
import com.elrevia.sdk.exceptions.SETypeNotSupportedException;
import com.elrevia.sdk.exceptions.UserNotRegisteredException;
import com.elrevia.sdk.exceptions.WalletApplicationNotFoundException;
import com.elrevia.sdk.listeners.BLEListener;
import com.elrevia.sdk.listeners.RegistrationListener;
import com.elrevia.sdk.listeners.SeUIListener;
import com.elrevia.sdk.listeners.SynchroniseListener;
import com.elrevia.sdk.listeners.TechnologiesListener;
import com.elrevia.server.exceptions.ServerParamException;
import com.elrevia.server.listeners.ConnectionListener;
import com.zenravel.ariane.kaba.callback.KabaCallback;
import com.zenravel.ariane.kaba.callback.KabaResultCallback;
import com.zenravel.ariane.kaba.model.Config;
import com.zenravel.ariane.kaba.model.DataKey;
import com.zenravel.ariane.kaba.model.KabaException;
import com.zenravel.ariane.kaba.model.UnlockEnum;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class KabaManager {

    final static String TAG = "KabaManager";

    /**
     * Key under which the endpoint id is stored in and read back from the manager's config
     * parameters.
     */
    private static final String CONFIG_ENDPOINT = "ENDPOINTID";
    /**
     * Throttle window in seconds; synchronise multiplies it by 1000, so calls within 10000 ms of
     * the last completed sync are skipped.
     */
    private static final int TIME_SYNCHRONISE = 10;

    /**
     * Null until initManager passes its checks. Most methods call it without a null check, so they
     * assume initManager has already succeeded.
     */
    private IDConnectManager manager;
    /**
     * Receives asynchronous setup errors, such as the BLE-support result, long after initManager
     * has returned.
     */
    private KabaCallback mManagerCallback;
    /**
     * Target of every SynchroniseListener event; each synchronise call replaces it, including the
     * no-op callbacks passed during registration.
     */
    private KabaResultCallback mSynchronizeCallback;
    /**
     * Target of reader events from seUIListener; set by activateCard and deactivateCard, cleared
     * by destroy.
     */
    private KabaResultCallback mUnlockCallback;
    /**
     * Cache filled by buildMetasKey; null before the first build and after register starts a new
     * wallet or destroy runs.
     */
    private List<IMetaKey> mMetaKeys;

    private boolean _isRunning;

    /**
     * Time of the last completed sync in epoch milliseconds; 0 means no sync has completed yet,
     * which turns the throttle off.
     */
    private long lastSynchronize = 0;



    /**
     * Turns each sync event into a fixed string for mSynchronizeCallback: START, FAILED, COMPLETE
     * or CARDS. The error code and detail of a failure are not passed on.
     */
    private SynchroniseListener synchroniseListener = new SynchroniseListener() {
        @Override
        public void synchronisationStarted() {
            Log.d(TAG, "[SynchroniseListener] synchronisationStarted");
            dispatchCallback(mSynchronizeCallback, "START");
        }

        @Override
        public void synchronisationFailed(int errorCode, String errorDetail) {
            Log.d(TAG, "[SynchroniseListener] synchronisationFailed");
            dispatchCallback(mSynchronizeCallback, "FAILED");
        }

        @Override
        public void synchronisationComplete() {
            Log.d(TAG, "[SynchroniseListener] synchronisationComplete");
            // Rebuilds the meta keys before the timestamp and the COMPLETE event, so a callback
            // that reads getMetasKey sees the synced cards.
            buildMetasKey();
            // Only a completed sync restarts the throttle window; a failed or skipped sync leaves
            // the previous time in place.
            lastSynchronize = System.currentTimeMillis();
            dispatchCallback(mSynchronizeCallback, "COMPLETE");
        }

        @Override
        public void cardsUpdated() {
            Log.d(TAG, "[SynchroniseListener] cardsUpdated for " + getEndpointId());
            dispatchCallback(mSynchronizeCallback, "CARDS");
        }
    };

    /**
     * Only logs the outcome; nothing is forwarded to any callback.
     */
    private BLEListener bleListener = new BLEListener() {
        @Override
        public void success() {
            Log.d(TAG, "[BLEListener] success");
        }

        @Override
        public void failure(SeConnectionException e) {
            Log.e(TAG, "[BLEListener] failure", e);
        }
    };

    /**
     * Maps reader messages to the unlock callback. The BLE state errors are sent as a
     * KabaException through onSuccess (the Object overload of dispatchCallback), not through
     * onFail.
     */
    private SeUIListener seUIListener = new SeUIListener(){

        @Override
        public void onReceiveMessageFromReader(int messageCode, byte[] contents) {
            Log.d(TAG, "[onReceiveMessageFromReader] BLE Message from reader - Code: " + messageCode);

            if(contents != null) {
                Log.d(TAG, "[onReceiveMessageFromReader] BLE Message from reader - Message: " + ByteArray.bytesToHexString(contents));
            }

            // The message code selects the branch. Codes that map to a type with no case here are
            // only logged.
            PluginMessageTypes plugMsgType = PluginMessageTypes.getTypeFromState(messageCode);
            switch(plugMsgType) {

                case BLUETOOTH_STATE:
                    // The BLE state is taken from the first byte of contents. Error and
                    // not-activated states are both reported as KABA_BLE_DISABLE, not supported as
                    // BLE_NOT_SUPPORTED, and any other state is ignored.
                    BLEPluginTypes bleState  = BLEPluginTypes.getTypeFromState(contents[0]);
                    if(bleState == BLEPluginTypes.PLUGIN_BLESTATE_ERROR || bleState == BLEPluginTypes.PLUGIN_BLESTATE_NOT_ACTIVATED){
                        dispatchCallback(mUnlockCallback, KabaException.build("ERROR_UNLOCK", "KABA_BLE_DISABLE"));
                    }
                    else if(bleState == BLEPluginTypes.PLUGIN_BLESTATE_NOT_SUPPORTED){
                        dispatchCallback(mUnlockCallback, KabaException.build("ERROR_UNLOCK", "BLE_NOT_SUPPORTED"));
                    }

                break;

                case IDC_FILE_WAS_READ:
                    //send with this message code
                    Log.d(TAG, "[onReceiveMessageFromReader] IDC_FILE_WAS_READ");
                    try
                    {
                        // A fixed three-byte reply is sent to the reader with message code 0, and
                        // the unlock is then reported as still in progress.
                        byte[] message = {0x0, 0x1, 0x1};
                        manager.sendMessageToBleReader(0, message);
                        dispatchCallback(mUnlockCallback, UnlockEnum.UNLOCK_PROGRESS);
                    }
                    catch(SETypeNotSupportedException setException)
                    {
                        // A SE type without BLE support is only logged; the unlock callback gets
                        // no event in that case.
                        Log.w(TAG, "[onReceiveMessageFromReader] No BLE Support requested", setException);
                    }
                break;

                case PROJECT_STATE:
                    //do nothing project added or updated or removed
                    Log.d(TAG, "[onReceiveMessageFromReader] PROJECT_STATE");
                break;

                case IDC_POLLING:
                    //in polling mode
                    Log.d(TAG, "[onReceiveMessageFromReader] IDC_POLLING");
                    dispatchCallback(mUnlockCallback, UnlockEnum.UNLOCK_PROGRESS);
                break;

                case IDC_MESSAGE:
                    //reading of data is complete
                    //contents = the data read from the reader
                    BLEDataHandler bleDataHandler = new BLEDataHandler(contents);
                    if(bleDataHandler.isAccessGranted())
                    {
                        Log.d(TAG, "[onReceiveMessageFromReader] Door unlocked!!!");
                        dispatchCallback(mUnlockCallback, UnlockEnum.UNLOCK_OK);
                    }
                    else {
                        Log.d(TAG, "[onReceiveMessageFromReader] Door unlock failed!!!");
                        dispatchCallback(mUnlockCallback, UnlockEnum.UNLOCK_FAILED);
                    }
                break;
            }
        }
    };

    /**
     * Reports only the missing-BLE case, and reports it to the manager callback through onFail.
     * When BLE is listed nothing is dispatched, so this listener never confirms support.
     */
    private TechnologiesListener technologiesListener = new TechnologiesListener() {

        @Override
        public void supportedTechnologies(List<ProfileIDs> profiles) {
            if(!profiles.contains(ProfileIDs.BLE)){
                Log.d(TAG, "[supportedTechnologies] BLE Not Supported");
                dispatchCallbackException(mManagerCallback, KabaException.build("KABA_ERROR_SYSTEM", "BLE_NOT_SUPPORTED"));
            }
        }
    };

    private void setUnlockCallback(KabaResultCallback callback) {
        mUnlockCallback = callback;
    }

    private void setSynchronizeCallback(KabaResultCallback callback) {
        mSynchronizeCallback = callback;
    }

    private void setManagerCallback(KabaCallback callback) {
        mManagerCallback = callback;
    }

    /**
     * All three dispatch helpers do nothing when the callback is null, so callers can pass
     * optional callbacks.
     */
    private void dispatchCallbackException(KabaCallback callback, KabaException exception) {
        if (callback != null) {
            callback.onFail(exception);
        }
    }

    private void dispatchCallback(KabaResultCallback callback, Object data) {
        if (callback != null)
            callback.onSuccess(data);
    }

    private void dispatchCallback(KabaCallback callback) {
        if (callback != null)
            callback.onSuccess();
    }

    /**
     * Returns null before initManager; afterwards it returns whatever the manager holds under
     * ENDPOINTID, which register sets.
     */
    String getEndpointId() {
        return manager != null ? manager.getConfigParam(CONFIG_ENDPOINT) : null;
    }

    /**
     * Stores the endpoint for getEndpointId and DataKey. An unsupported SE type is only logged, so
     * register carries on even if the value was not saved.
     */
    private void setEndpointId(String msisdn) {
        if (manager != null) {
            try {
                manager.setConfigParam(CONFIG_ENDPOINT, msisdn);
            } catch (SETypeNotSupportedException e) {
                Log.e(TAG, "[setEndpointId]", e);
            }
        }
    }

    /**
     * The callback is stored before validation so that the asynchronous BLE-support check can
     * still reach it later. Config is checked before the context: a null config with a null
     * context reports KABA_ERROR_CONFIG, not KABA_ERROR_CONTEXT.
     */
    void initManager(Context context, Config config, KabaCallback mCallback) {

        setManagerCallback(mCallback);
        if (config == null ||
                config.getWalletId() == null ||
                config.getServerUrl() == null ||
                config.getPassword() == null ||
                config.getUsername() == null) {
            dispatchCallbackException(mCallback, KabaException.build("KABA_ERROR_CONFIG"));
            return;
        }
        // Ensure that a Context was supplied
        if (context == null) {
            dispatchCallbackException(mCallback, KabaException.build("KABA_ERROR_CONTEXT"));
            return;
        }

        // The manager is created only after both checks pass. It is assigned before the setup
        // steps below, so it stays set even if one of them throws.
        manager = IDConnectFactory.createIDConnectManager(
                context,
                synchroniseListener,
                config.getWalletId(),
                null,
                config.getPushType(),
                config.getProfilesId(),
                bleListener,
                seUIListener);

        Log.d(TAG, "[initManager] IDConnectManager version = " + manager.getSKDVersion());


        // The order of steps matters for the error reported: if saving the server URL fails, the
        // credentials and file-selection mode are never set, and the callback gets
        // KABA_ERROR_SYSTEM wrapping PersistentStoreException.
        try {
            manager.getPersistentStore().saveServerURL(config.getServerUrl());
            manager.setUsername(config.getUsername());
            manager.setPassword(config.getPassword());
            // Puts BLE file selection into preselect mode before any card is activated.
            manager.setConfigParam(BLEConfigParams.FILESELECTIONMODE.getParamKey(), BLEFileSelectionModes.PRESELECT_FILE.getMode());
            // The result arrives later through technologiesListener. A missing-BLE onFail can
            // therefore reach the same callback after the onSuccess dispatched below.
            manager.requestAvailableTechnologies(technologiesListener);

            // An already registered user gets the meta-key cache filled from stored cards at once,
            // without waiting for a sync.
            if(manager.getPersistentStore().isUserRegistered()) {
                buildMetasKey();
            }
            dispatchCallback(mCallback);
        } catch (PersistentStoreException pe) {
            Log.e(TAG, "[initManager] Failed to save server credentials", pe);
            dispatchCallbackException(mCallback, KabaException.build("KABA_ERROR_SYSTEM", pe));
        } catch (SETypeNotSupportedException setException) {
            Log.w(TAG, "[initManager] Issue setting config param. Se Type not supported", setException);
            dispatchCallbackException(mCallback, KabaException.build("KABA_ERROR_SYSTEM", setException));
        }
    }


    /**
     * Does nothing, and does not call mCallback, when initManager never created a manager.
     * Otherwise it finalises the manager, then drops all stored callbacks and the cached keys so
     * no later event reaches them.
     */
    void destroy(KabaCallback mCallback){

        if(manager!=null) {
            Log.d(TAG, "[destroy] finalise manager");
            manager.finalise();
            mSynchronizeCallback = null;
            mUnlockCallback = null;
            mManagerCallback = null;
            mMetaKeys = null;
            dispatchCallback(mCallback);
        }
    }

    /**
     * Rejects an endpoint or invitation code that is null, empty or whitespace only (for example "
     * ") with KABA_ERROR_DATA before any manager call.
     */
    void register(final String endpointId, String invitationCode, final KabaCallback mCallback) {
        Log.d(TAG, "[register] endpointId:" + endpointId);
        final String code = invitationCode;
        if (endpointId == null || "".equals(endpointId.trim())) {
            dispatchCallbackException(mCallback, KabaException.build("KABA_ERROR_DATA", "endpoint is null or empty"));
            return;
        }
        if (code == null || "".equals(code.trim())) {
            dispatchCallbackException(mCallback, KabaException.build("KABA_ERROR_DATA", "invitationCode is null or empty"));
            return;
        }

        try {
            // When a wallet already exists it is unregistered first, and on success the whole
            // register flow runs again with the same arguments. The unregister failure path calls
            // mCallback directly rather than through a dispatch helper.
            if (manager.getPersistentStore().isUserRegistered()) {

                Log.d(TAG, "[register] unregisterWallet before install new wallet");
                // A wallet is already installed
                manager.unregisterWallet(new ConnectionListener() {
                    @Override
                    public void success() {
                        Log.d(TAG, "[register] unregisterWallet success");
                        register(endpointId, code, mCallback);
                    }

                    @Override
                    public void fail(int errorCode, String errorDetail) {
                        Log.e(TAG, "[register] unregisterWallet failed ! " + errorCode + "=" + errorDetail);
                        mCallback.onFail(KabaException.build("KABA_ERROR_SYSTEM", errorCode + "=" + errorDetail));
                    }
                });

            } else {
                // The cache is cleared so getMetasKey returns null until the new wallet's cards
                // are built by a completed sync.
                mMetaKeys = null;
                Log.d(TAG, "[register] create new wallet");
                List<Property> userProperties = new ArrayList<Property>();
                // The endpoint is sent as the phone-number property and also saved locally under
                // ENDPOINTID before registration is requested.
                userProperties.add(new Property(PropertyKeys.PHONE_NUMBER.getName(), endpointId));
                setEndpointId(endpointId);
                manager.registerWallet(new RegistrationListener() {
                    @Override
                    public void success(boolean registered, String registrationStatus) {
                        Log.d(TAG, "register: success");
                        // registered == false means the server needs the invitation code, so
                        // completeRegister finishes the flow. registered == true skips that step.
                        if (!registered) {
                            completeRegister(code, mCallback);
                        } else {
                            try {
                                manager.getPersistentStore().saveUserRegistered(true);
                            } catch (PersistentStoreException pe) {
                                Log.e(TAG, "[register] PersistentStoreException", pe);
                                dispatchCallbackException(mCallback, KabaException.build("KABA_ERROR_SYSTEM", pe));
                                // Returning here stops the flow: no sync starts and onSuccess is
                                // not called after a failed save.
                                return;
                            }
                            // The sync is started with an empty callback, which becomes
                            // mSynchronizeCallback; any callback set before registration stops
                            // getting sync events.
                            synchronise(new KabaResultCallback() {
                                    @Override
                                    public void onSuccess(Object data) {

                                    }

                                    @Override
                                    public void onSuccess() {

                                    }

                                    @Override
                                    public void onFail(KabaException e) {

                                    }
                                });
                            // Success is reported right after the sync is requested, without
                            // waiting for it to complete, so the meta keys may still be null at
                            // this point.
                            mCallback.onSuccess();
                        }
                    }

                    @Override
                    public void fail(int errorCode, String errorDetail) {
                        Log.e(TAG, "register: failure");
                        KabaManager.this.dispatchCallbackException(mCallback, KabaException.build("KABA_ERROR_SYSTEM", errorCode + "=" + errorDetail));
                    }
                }, userProperties, endpointId, ConfirmationMethod.NONE);
            }
        } catch (PersistentStoreException pe) {
            Log.e(TAG, "[register] PersistentStoreException", pe);
            dispatchCallbackException(mCallback, KabaException.build("KABA_ERROR_SYSTEM", pe));
        } catch (ServerParamException spe) {
            Log.e(TAG, "[register] ServerParamException", spe);
            dispatchCallbackException(mCallback, KabaException.build("KABA_ERROR_SYSTEM", spe));
        }
    }


    /**
     * Sends the invitation code to finish a registration the server left pending. On success it
     * saves the registered flag, starts a sync with an empty callback and reports success without
     * waiting for the sync.
     */
    private void completeRegister(String registrationCode, final KabaCallback mCallback) {
        try {
            Log.d(TAG, "[completeRegister]");
            manager.completeRegistration(new RegistrationListener() {
                @Override
                public void success(boolean registered, String registrationStatus) {
                    Log.d(TAG, "[completeRegister] success");
                    try {
                        manager.getPersistentStore().saveUserRegistered(true);
                        synchronise(new KabaResultCallback() {
                            @Override
                            public void onSuccess(Object data) {

                            }

                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onFail(KabaException e) {

                            }
                        });
                        dispatchCallback(mCallback);

                    } catch (PersistentStoreException pe) {
                        Log.e(TAG, "[completeRegister] PersistentStoreException", pe);
                        dispatchCallbackException(mCallback, KabaException.build("KABA_ERROR_SYSTEM", pe));
                    }
                }

                @Override
                public void fail(int errorCode, String errorDetail) {
                    Log.d(TAG, "[completeRegister] failure");
                    dispatchCallbackException(mCallback, KabaException.build("KABA_ERROR_SYSTEM", errorCode + "=" + errorDetail));

                }

            }, registrationCode);
        } catch (ServerParamException spe) {
            Log.e(TAG, "[completeRegister] ServerParamException", spe);
            dispatchCallbackException(mCallback, KabaException.build("KABA_ERROR_SYSTEM", spe));
        }
    }

    /**
     * Acts only when a user is registered; otherwise it returns without calling mCallback. All
     * cards are deactivated before the wallet is unregistered.
     */
    public void unregister(final KabaCallback mCallback) {
        try {
            if (manager.getPersistentStore().isUserRegistered()) {
                manager.deactivateAllCards();
                manager.unregisterWallet(new ConnectionListener() {
                    @Override
                    public void success() {
                        Log.d(TAG, "[unregister] success");
                        dispatchCallback(mCallback);
                    }

                    @Override
                    public void fail(int errorCode, String description) {
                        Log.d(TAG, "[unregister] failure : " + description + " code:" + errorCode);
                        dispatchCallbackException(mCallback, KabaException.build("KABA_ERROR_SYSTEM", errorCode + "=" + description));
                    }
                });
            }
        } catch (PersistentStoreException pe) {
            Log.e(TAG, "[unregister] PersistentStoreException", pe);
            dispatchCallbackException(mCallback, KabaException.build("KABA_ERROR_SYSTEM", pe));
        } catch (ServerParamException spe) {
            Log.e(TAG, "[unregister] ServerParamException", spe);
            dispatchCallbackException(mCallback, KabaException.build("KABA_ERROR_SYSTEM", spe));
        }
    }

    /**
     * Returns null when the wallet, its metadata or the metadata's custom parameters are null.
     * Otherwise it builds a DataKey from the current endpoint id and those parameters.
     */
    private DataKey getDataKey(WalletApplication wallet) {
        DataKey reservation = null;
        if (wallet != null && wallet.getMetadata() != null) {
            Map<String, Object> customParams = wallet.getMetadata().getCustomParameters();
            if (customParams != null) {
                Log.d(TAG, "[getCards] card :" + wallet);
                reservation = new DataKey(getEndpointId(), customParams);
            }
        }
        return reservation;
    }

    /**
     * Linear search over all cards for the first whose DataKey reservation number equals the
     * input. It returns null for a null input, for no match, and after a logged store or data
     * exception, so callers cannot tell these cases apart.
     */
    private WalletApplication getCardByReservationNumber(String reservationNumber) {
        WalletApplication result = null;
        try {
            if (reservationNumber != null) {
                Log.d(TAG, "[getCards] get card by META_RES_NUMBER: " + reservationNumber);

                List<WalletApplication> cards = manager.getAllCards();
                if (cards != null) {
                    for (WalletApplication wapp : cards) {
                        if (wapp != null) {
                            DataKey r = getDataKey(wapp);
                            if (r != null && reservationNumber.equals(r.getReservationNumber())) {
                                result = wapp;
                                Log.d(TAG, "[getCards] card found for " + reservationNumber + " -> " + wapp.getMetadata());
                                break;
                            }
                        }
                    }
                }
            }
        } catch (PersistentStoreException psE) {
            Log.e(TAG, "[getCards] PersistentStoreException", psE);
        } catch (DataIncompatibleException e) {
            Log.e(TAG, "[getCards] DataIncompatibleException", e);
        }
        return result;
    }

    /**
     * Tries the reservation numbers in list order and activates only the first one that matches a
     * card. If none matches, or the list is null or empty, no callback is invoked. The parameter
     * shadows the field of the same name; activateCard stores it in the field.
     */
    void startScanByReservationNumber(List<String> reservationsNumber, KabaResultCallback mUnlockCallback) {

        Log.e(TAG, "[startScan] reservationsNumber:" + reservationsNumber);
        if (reservationsNumber != null && reservationsNumber.size() > 0) {
            for (String res : reservationsNumber) {
                WalletApplication wallet = this.getCardByReservationNumber(res);
                if (wallet != null) {
                    activateCard(wallet, mUnlockCallback);
                    break;
                }
            }
        }
    }


    public List<IMetaKey> getMetasKey() {
        return mMetaKeys;
    }

    /**
     * Builds a fresh list and assigns it only after the loop, so on an exception the previous
     * cache stays in place. Only keys with a non-null reservation number are kept.
     */
    private void buildMetasKey() {

            try {
                Log.d(TAG, "[getMetasKey] +++++++++++++++++++++++++++++++");
                List<WalletApplication> wallets = manager.getAllCards();
                List<IMetaKey> dataKeys = new ArrayList<>();
                if (wallets != null) {
                    int i = 0;
                    for (WalletApplication w : wallets) {
                        if (w != null) {
                            if(w.getMetadata() != null) {
                                // i counts only cards with metadata and is used just for log
                                // numbering; for example, with cards [A, B without metadata, C], C
                                // is logged as card 2.
                                i++;

                                Log.d(TAG, "[getMetasKey] card " + i + ": " + w.getMetadata());
                                DataKey dataKey = getDataKey(w);
                                if (dataKey != null && dataKey.getReservationNumber() != null)
                                    dataKeys.add(dataKey);
                            }
                            else {
                                // Card without metadata is corrupted: remove it
                                removeCard(w, new KabaCallback() {
                                    @Override
                                    public void onSuccess() {

                                    }

                                    @Override
                                    public void onFail(KabaException e) {

                                    }
                                });
                            }
                        }
                    }
                }
                Log.d(TAG, "[getMetasKey] -----------------------------");
                mMetaKeys = dataKeys;

            } catch (PersistentStoreException pse) {
                Log.e(TAG, "[getCards] PersistentStoreException", pse);
            } catch (DataIncompatibleException e) {
                Log.e(TAG, "[getCards] DataIncompatibleException", e);
            }
    }

    /**
     * The unlock callback is stored first, so later reader events reach it even though activation
     * itself only starts the process. Only a DEPLOYED card is activated; other statuses give
     * KEY_NOT_READY, and a null wallet gives KEY_NOT_FOUND.
     */
    private void activateCard(WalletApplication wallet, KabaResultCallback callback) {
        try {
            setUnlockCallback(callback);
            if (wallet != null) {
                if (wallet.getAppStatus() == AppStatus.DEPLOYED) {
                    Log.d(TAG, String.format("[activeCard] Activating WalletAppID: %s Qualifier: %d", wallet.getWalletAppId(), wallet.getQualifier()));
                    manager.activateCard(wallet.getWalletAppId(), wallet.getQualifier());
                    // Set only after activateCard returns without an exception; any failure leaves
                    // the previous value unchanged.
                    _isRunning = true;
                } else {
                    dispatchCallbackException(callback, KabaException.build("ERROR_UNLOCK", "KEY_NOT_READY"));
                }
            } else {
                dispatchCallbackException(callback, KabaException.build("ERROR_UNLOCK", "KEY_NOT_FOUND"));
            }
        } catch (SeConnectionException e) {
            Log.w(TAG, "[activeCard] Issue activating card", e);
            dispatchCallbackException(callback, KabaException.build("KABA_ERROR_CONFIG", e));

        } catch (WalletApplicationNotFoundException e) {
            Log.w(TAG, "[activeCard] Cannot find WalletApplication for activation", e);
            dispatchCallbackException(callback, KabaException.build("KABA_ERROR_CONFIG", e));
        } catch (SETypeNotSupportedException e) {
            Log.w(TAG, "[activeCard] The SE Type is not supported", e);
            dispatchCallbackException(callback, KabaException.build("KABA_ERROR_CONFIG", e));
        } catch (Exception e) {
            //We catch it here.  The manager does not exist could happen.
            Log.e(TAG, "[activeCard] Uncaught exception Wrong WalletApplication Index");
            dispatchCallbackException(callback, KabaException.build("KABA_ERROR_CONFIG", e));
        }
    }

    /**
     * Deactivates every card, then, for cardIndex greater than 0, deactivates the card at the
     * 1-based position cardIndex. For example, cardIndex 2 reads getAllCards().get(1); 0 or a
     * negative value stops after the global deactivation. An index beyond the list lands in the
     * catch-all.
     */
    private void deactivateCard(int cardIndex, KabaResultCallback callback) {
        try {
            setUnlockCallback(callback);
            manager.deactivateAllCards();
            if (cardIndex > 0) {
                WalletApplication wallet = manager.getAllCards().get(cardIndex - 1);
                if (wallet.getAppStatus() == AppStatus.DEPLOYED) {
                    Log.d(TAG, String.format("[deactivateCard] Deactivating WalletAppID: %s Qualifier: %d", wallet.getWalletAppId(), wallet.getQualifier()));
                    manager.deactivateCard(wallet.getWalletAppId(), wallet.getQualifier());
                }
            }
        } catch (SeConnectionException e) {
            Log.w(TAG, "[deactivateCard] Issue activating card", e);
            dispatchCallbackException(callback, KabaException.build("KABA_ERROR_CONFIG", e));
        } catch (WalletApplicationNotFoundException e) {
            Log.w(TAG, "[deactivateCard] Cannot find WalletApplication for activation", e);
            dispatchCallbackException(callback, KabaException.build("KABA_ERROR_CONFIG", e));
        } catch (SETypeNotSupportedException e) {
            Log.w(TAG, "[deactivateCard] The SE Type is not supported", e);
            dispatchCallbackException(callback, KabaException.build("KABA_ERROR_CONFIG", e));
        } catch (PersistentStoreException pe) {
            Log.e(TAG, "[deactivateCard] PersistentStoreException", pe);
            dispatchCallbackException(callback, KabaException.build("KABA_ERROR_CONFIG", pe));
        } catch (Exception e) {
            //We catch it here.  The manager does not exist could happen.
            Log.e(TAG, "[deactivateCard] Uncaught exception Wrong WalletApplication Index");
            dispatchCallbackException(callback, KabaException.build("KABA_ERROR_CONFIG", e));
        }
    }

    /**
     * _isRunning is cleared before the deactivation call, so it reads false even when deactivation
     * then fails.
     */
    void stopScan(KabaCallback mCallback) {
        try {
            _isRunning = false;
            manager.deactivateAllCards();
            dispatchCallback(mCallback);
        } catch (SeConnectionException e) {
            Log.w(TAG, "[deactivateCard] Issue activating card", e);
            dispatchCallbackException(mCallback, KabaException.build("KABA_ERROR_CONFIG", e));
        } catch (Exception e) {
            //We catch it here.  The manager does not exist could happen.
            Log.e(TAG, "[deactivateCard] Uncaught exception Wrong WalletApplication Index");
            dispatchCallbackException(mCallback, KabaException.build("KABA_ERROR_CONFIG", e));
        }
    }

    /**
     * Fails with KABA_ERROR_SYSTEM when there is no manager or no registered user. Otherwise the
     * callback is stored before the throttle check, so even a skipped call redirects events of a
     * sync already in progress to the new callback.
     */
    void synchronise(KabaResultCallback callback) {
        try {
            if (manager == null || !manager.getPersistentStore().isUserRegistered()) {
                Log.w(TAG, "[synchronise] user is not registered");
                dispatchCallbackException(callback, KabaException.build("KABA_ERROR_SYSTEM"));
            } else {
                setSynchronizeCallback(callback);
                // Example: with a sync completed at time T, a call at T + 4000 ms is skipped,
                // since 4000 <= 10000, while a call at T + 10001 ms starts a new sync. A skipped
                // call sends the callback no event.
                if(lastSynchronize!=0 && (System.currentTimeMillis()-lastSynchronize)<=TIME_SYNCHRONISE*1000){
                    Log.d(TAG, "[synchronise] synchronise has been ignored.");
                }
                else
                    manager.synchronize();

            }
        }
        catch (ServerParamException e) {
            Log.e(TAG, "[synchronise] Server configuration missing", e);
            dispatchCallbackException(callback, KabaException.build("KABA_ERROR_CONFIG", e));
        } catch (UserNotRegisteredException unre) {
            Log.e(TAG, "[synchronise] User not registered!", unre);
            dispatchCallbackException(callback, KabaException.build("KABA_ERROR_SYSTEM", unre));
        } catch (PersistentStoreException pe) {
            Log.e(TAG, "[synchronise] PersistentStoreException!", pe);
            dispatchCallbackException(callback, KabaException.build("KABA_ERROR_SYSTEM", pe));
            pe.printStackTrace();
        }
    }

    /**
     * Counts only non-null cards whose status is DEPLOYED and logs the others. Store and data
     * errors are rethrown as KABA_ERROR_SYSTEM, unlike the methods above that report through a
     * callback.
     */
    int countCards() throws KabaException {

        try {
            int cpt = 0;
            List<WalletApplication> wallets = manager.getAllCards();
            if (wallets != null) {
                for (WalletApplication w : wallets) {
                    if (w != null) {
                        if (w.getAppStatus() != AppStatus.DEPLOYED) {
                            Log.d(TAG, "[countCards] card ignored =>" + w.getAppStatus());
                        } else {
                            Log.d(TAG, "[countCards] card DEPLOYED:" + w);
                            cpt++;
                        }
                    }
                }
            }
            return cpt;
        } catch (PersistentStoreException pse) {
            Log.e(TAG, "[getCards] PersistentStoreException", pse);
            throw KabaException.build("KABA_ERROR_SYSTEM", pse);
        } catch (DataIncompatibleException e) {
            Log.e(TAG, "[getCards] DataIncompatibleException", e);
            throw KabaException.build("KABA_ERROR_SYSTEM", e);
        }
    }

    /**
     * True from a successful activateCard until stopScan; destroy does not reset it.
     */
    boolean isRunning() {
        return _isRunning;
    }



    /**
     * A null wallet does nothing and calls no callback. The removal result is delivered to the
     * callback directly, without a null check, so the callback must be non-null.
     */
    void removeCard(WalletApplication wallet, final KabaCallback callback) {
        if (wallet != null) {

            try {

                    // The app is identified by the wallet app id together with its qualifier, the
                    // same pair used for activation.
                    manager.removeApp(new ConnectionListener() {
                        @Override
                        public void success() {
                            Log.d(TAG, "[removeCard] success");
                            callback.onSuccess();
                        }

                        @Override
                        public void fail(int errorCode, String errorDetail) {
                            Log.e(TAG, "[removeCard] fail : " + errorDetail);
                            callback.onFail(KabaException.build("KABA_ERROR_SYSTEM", errorCode + "=" + errorDetail));
                        }
                    },wallet.getWalletAppId(), wallet.getQualifier());
            } catch (ServerParamException e) {
                Log.e(TAG, "[removeCard] ServerParamException", e);
                callback.onFail(KabaException.build("KABA_ERROR_SYSTEM", e));
            }
        }
    }

}
