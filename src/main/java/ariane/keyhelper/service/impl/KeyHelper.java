/*
 * Coordinates key modules created by reflection from the "keyModules" settings, together with a
 * profile API manager, and routes each caller request to them. enableHelper builds the API manager
 * and the modules, then refreshes keys; connectUser stores the user and mobile, which gate
 * refreshKeys and supply the mobile id for requestKey. startKey hands a scan to each module whose
 * key system matches the reservation, tracking the running module and a scan counter so that only
 * the latest scan's STOP_SCANNING clears that state. Results reach callers through callbacks, and
 * refreshed key lists reach them through EventBus.
 */
package ariane.keyhelper.service.impl;

import android.content.Context;
import android.net.ConnectivityManager;

import ariane.keyhelper.event.RefreshKeyEvent;
import ariane.keyhelper.event.ScanKeyEvent;
import ariane.keyhelper.intern.RequestKeyProgress;
import ariane.keyhelper.service.IKeyHelper;
import ariane.keyhelper.service.IKeyModule;
import ariane.keyhelper.service.impl.operation.RequestKeyOperation;
import ariane.keyhelper.service.impl.operation.RequestKeyStatusOperation;

import com.telnodex.ana.api.ApiFactory;
import com.telnodex.ana.api.IProfileApiManager;
import com.telnodex.ana.model.IApiMobile;
import com.telnodex.ana.model.IApiReservation;
import com.telnodex.ana.model.IKey;
import com.telnodex.ana.model.IMetaKey;
import com.telnodex.ana.model.IUser;
import com.telnodex.ana.model.enums.MobileStatus;
import com.telnodex.ana.model.impl.MobileKeyDataJson;
import com.telnodex.ana.security.SecurityFactory;
import com.telnodex.commons.exception.CommonsErrorCode;
import com.telnodex.commons.exception.SakErrorException;
import com.telnodex.commons.logger.LoggerHelper;
import com.telnodex.commons.service.ICallback;
import com.telnodex.commons.service.IProgressCallback;
import com.telnodex.commons.utils.ISettings;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class KeyHelper implements IKeyHelper {
    private static final String TAG = "KeyHelper";
    private final LoggerHelper mLogger = new LoggerHelper(TAG, true);

    /**
     * Set true early in enableHelper, reset by its catch and by disableHelper; only isStarted
     * reads it.
     */
    private boolean mIsStarted;
    private ISettings mSettingsUtils;

    private IProfileApiManager mProfileApiManager;
    private IUser mUser;
    private IApiMobile mMobile;

    /**
     * Null before enableHelper and after disableHelper; startKey, getNbKeys, hasEndpointId,
     * getEndpointIdForProvider and a connected refreshKeys iterate it without a null check, so the
     * helper must be enabled first.
     */
    private List<IKeyModule> mModules;
    /**
     * These two are set together by startKey and cleared together by stopKey or by the current
     * scan's STOP_SCANNING.
     */
    private boolean mKeyRunning = false;
    private IKeyModule mModuleRunning = null;
    /**
     * Incremented by each startKey, so events from an earlier scan leave the current one alone.
     */
    private int mScanCount = 0;

    /**
     * Ignored until enableHelper has created the list; modules added here are not started, and the
     * next enableHelper stops them and drops them.
     */
    public void addKeyModule(IKeyModule keyModule) {
        if (mModules != null) {
            mModules.add(keyModule);
        }
    }

    @Override
    public void enableHelper(Context context, ISettings settings, ICallback<Void> onEnableKeyHelperCallback) {
        try {
            LoggerHelper.startLoggerForService(TAG, settings.getSubPreference("logger"));
            mLogger.sV("[enableProfileHelper]",  settings);

            mSettingsUtils = settings;

            // Marked started before setup, so the catch below must reset it when any step throws
            // SakErrorException.
            mIsStarted = true;

            SecurityFactory securityFactory = new SecurityFactory();

            // The profile API is built from the "api/profile/url" string, security generated from
            // the "api/security" settings, and the system connectivity manager; requestKey and
            // notifyRequestKeySuccess both go through it.
            mProfileApiManager = ApiFactory.generateApiProfile(
                    mSettingsUtils.getStringPreference("api/profile/url"),
                    securityFactory.generateApiSecurity(mSettingsUtils.getSubPreference("api/security")),
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)
            );

            // Stops modules from an earlier enable before replacing the list, so calling
            // enableHelper again does not leave the old modules running.
            stopModules();
            mModules = new ArrayList<>();

            List<ISettings> modulesSettings = mSettingsUtils.getSubsPreference("keyModules");
            for (ISettings keyModuleSettings : modulesSettings) {
                // A missing or unloadable className throws here and lands in the catch, which
                // stops the modules already added and reports failure.
                final IKeyModule keyModule = generateKeyModule(keyModuleSettings);
                // Start results are discarded: the module joins the list whether its start
                // succeeds or fails.
                keyModule.startModule(context, keyModuleSettings, new ICallback<Void>() {
                    @Override
                    public void succeed(Void result) {

                    }

                    @Override
                    public void failed(SakErrorException sakErrorException) {

                    }
                });
                mModules.add(keyModule);
            }

            // Does nothing unless connectUser has already stored a user with an activated mobile.
            refreshKeys();

            if (onEnableKeyHelperCallback != null) {
                onEnableKeyHelperCallback.succeed(null);
            }
        } catch (SakErrorException e) {
            mIsStarted = false;
            stopModules();
            if (onEnableKeyHelperCallback != null) {
                onEnableKeyHelperCallback.failed(e);
            }
        }
    }

    @Override
    public void disableHelper() {
        mLogger.sV("[disableProfileHelper]");
        mSettingsUtils = null;

        mIsStarted = false;

        // Unlike stopModules, this also empties the list before dropping it. The connected user,
        // API manager and any running-scan state are left as they are.
        if (mModules != null) {
            for (IKeyModule module : mModules) {
                module.stopModule();
            }
            mModules.removeAll(mModules);
            mModules = null;
        }

        LoggerHelper.stopLoggerForService(TAG);
    }

    // Stops every module in the list, if any, and drops the list.
    private void stopModules() {
        if (mModules != null) {
            for (IKeyModule module : mModules) {
                module.stopModule();
            }
            mModules = null;
        }
    }

    // Instantiates the module class named in the settings through its no-arg constructor.
    private IKeyModule generateKeyModule(ISettings moduleSettings) throws SakErrorException {

        String customClass = moduleSettings.getStringPreference("className");

        // A null or empty className fails before any reflection is attempted.
        if (customClass == null || customClass.equals("")) {
            throw CommonsErrorCode.generateSettingsException("Failed to initialize module");
        }

        try {
            // The class needs a public no-arg constructor; a class that does not implement
            // IKeyModule makes the cast throw ClassCastException, which the catch does not cover.
            Class<?> t = Class.forName(customClass);
            Constructor<?> c = t.getConstructor();
            return (IKeyModule) c.newInstance();
        } catch (ClassNotFoundException | InvocationTargetException | NoSuchMethodException | IllegalAccessException | InstantiationException e) {
            // Every listed reflection failure becomes the same settings exception, with the cause
            // attached.
            throw CommonsErrorCode.generateSettingsException("Failed to initialize module", e);
        }
    }

    @Override
    public boolean isStarted() {
        return mIsStarted;
    }

    @Override
    public void connectUser(IUser user, IApiMobile mobile) {
        // Only an ACTIVATED mobile is accepted; a null or non-activated one leaves the current
        // connection untouched.
        if (mobile != null && mobile.getMobileStatus() == MobileStatus.ACTIVATED) {
            // A different email disconnects the previous user first. The same email keeps the
            // stored user and mobile, so a new mobile object for that user is not taken.
            if (mUser != null && !mUser.getEmail().equals(user.getEmail())) {
                disconnectUser();
            }
            if (mUser == null) {
                mUser = user;
                mMobile = mobile;
                // Needs the API manager, so enableHelper must have run before a user connects.
                mProfileApiManager.setUserToken(user.getLogin(), user.getPassword(), null);
            }
        }
    }

    @Override
    public void disconnectUser() {
        // Does nothing when nobody is connected, so removeUserToken runs only for a stored user.
        if (mUser != null) {
            mUser = null;
            mMobile = null;
            mProfileApiManager.removeUserToken();
        }
    }

    @Override
    public void requestKey(Context context, IApiReservation reservation, final ICallback<IKey> callback) {
        // A new operation is built for each call; mMobile must be set by connectUser because its
        // mobile id is read here, and the module list is passed along.
        final RequestKeyOperation requestKeyOperation = new RequestKeyOperation(mProfileApiManager);

        requestKeyOperation.execute(context, reservation, mMobile.getMobileId(), mModules, new IProgressCallback<IKey, RequestKeyProgress>() {
            @Override
            public void succeed(IKey key) {
                if (callback != null) {
                    callback.succeed(key);
                }
            }

            // Progress reports are dropped; only success and failure reach the caller.
            @Override
            public void progress(float v, RequestKeyProgress o) {

            }

            @Override
            public void failed(SakErrorException e) {
                if (callback != null) {
                    callback.failed(e);
                }
            }
        });
    }

    @Override
    public void startKey(Context context, IApiReservation reservation, final IProgressCallback<Void, ScanKeyEvent> callback) {

        // Any running scan is stopped before the counter is bumped, so callbacks captured by
        // earlier scans hold a stale number.
        if (mKeyRunning) {
            stopKey();
        }
        // Example: the first call gives scanCount 1; a second startKey makes mScanCount 2, so a
        // late STOP_SCANNING from the first scan sees 1 != 2 and leaves the second scan's state
        // alone.
        final int scanCount = ++mScanCount;

        // Every module whose key system equals the reservation's is started; if several match,
        // mModuleRunning ends on the last one. With no match, nothing starts and no callback ever
        // fires.
        for (final IKeyModule module : mModules) {
            if (reservation.getKeySystem().equals(module.getKeySystem())) {
                mKeyRunning = true;
                mModuleRunning = module;
                module.startMobileKey(context, reservation, new IProgressCallback<Void, ScanKeyEvent>() {
                    @Override
                    public void succeed(Void aVoid) {
                        if (callback != null) {
                            callback.succeed(aVoid);
                        }
                    }

                    @Override
                    public void progress(float v, ScanKeyEvent scanKeyEvent) {
                        // Only STOP_SCANNING changes state here; every event, stale or current, is
                        // still forwarded below.
                        switch (scanKeyEvent.getProgression()) {
                            case STOP_SCANNING:
                                if (scanCount == mScanCount) {
                                    mKeyRunning = false;
                                    mModuleRunning = null;
                                }
                                break;
                        }
                        if (callback != null) {
                            callback.progress(v, scanKeyEvent);
                        }
                    }

                    // Failure leaves mKeyRunning and mModuleRunning set; only stopKey or a current
                    // STOP_SCANNING clears them.
                    @Override
                    public void failed(SakErrorException e) {
                        if (callback != null) {
                            callback.failed(e);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void stopKey() {
        // stopMobileKey is called only on the tracked module, and only while a scan is marked
        // running.
        if (mKeyRunning) {
            mModuleRunning.stopMobileKey();
            mModuleRunning = null;
            mKeyRunning = false;
        }
    }

    @Override
    public void refreshKeys() {
        // Each module refreshes independently: each success posts its own RefreshKeyEvent, and
        // failures are only logged, so the caller gets no callback.
        if (isConnected()) {
            for (final IKeyModule module : mModules) {
                module.refresh(new ICallback<List<IMetaKey>>() {
                    @Override
                    public void succeed(List<IMetaKey> metaKeyList) {
                        mLogger.d("[refreshKeys] OK");
                        // Tagged with the module's key system, so each posted list is tied to one
                        // provider.
                        RefreshKeyEvent event = new RefreshKeyEvent(module.getKeySystem(), metaKeyList);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void failed(SakErrorException e) {
                        mLogger.e("[refreshKeys] KO", e);
                    }
                });
            }
        }
    }

    @Override
    public boolean hasKey(IApiReservation reservation) {
        // True when a module with the reservation's key system holds a meta key with the same
        // reservation number and the reservation has at least one mobile key data entry. The
        // entries themselves are not compared; the list only has to be non-empty.
        if (mModules != null && reservation != null) {
            for (IKeyModule module : mModules) {
                if (reservation.getKeySystem().equals(module.getKeySystem())) {
                    List<IMetaKey> metaKeyList = module.getMetaKeys();
                    if (metaKeyList != null && metaKeyList.size() > 0) {
                        List<MobileKeyDataJson> mobileKeyDataJsonList = reservation.getMobileKeyData();
                        if (mobileKeyDataJsonList != null && mobileKeyDataJsonList.size() > 0) {
                            for (IMetaKey metaKey : metaKeyList) {
                                for (MobileKeyDataJson json : mobileKeyDataJsonList) {
                                    if (metaKey.getReservationNumber().equals(reservation.getReservationNumber())) {
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public int getNbKeys() {
        int nbKey = 0;

        // Sums each module's own count; with no module list, as before enableHelper, the loop
        // throws NullPointerException.
        for (IKeyModule module : mModules) {
            nbKey += module.getNumberKeys();
        }

        return nbKey;
    }

    @Override
    public boolean isConnected() {
        // Rechecks the stored mobile's status on every call instead of relying on connectUser's
        // earlier check.
        return mUser != null && mMobile != null && mMobile.getMobileStatus() == MobileStatus.ACTIVATED;
    }

    @Override
    public void notifyRequestKeySuccess(IApiReservation reservation, final IMetaKey keyRequested, final ICallback<IMetaKey> callback) {

        // Sends the key status for the reservation's id and resort id; on success the caller
        // receives the same meta key it passed in, not a value from the API.
        RequestKeyStatusOperation requestKeyStatusOperation = new RequestKeyStatusOperation(mProfileApiManager);
        requestKeyStatusOperation.execute(reservation.getReservationId(),
                reservation.getResortId(),
                keyRequested,
                new ICallback<Void>() {
                    @Override
                    public void succeed(Void aVoid) {
                        if (callback != null) {
                            callback.succeed(keyRequested);
                        }
                    }

                    @Override
                    public void failed(SakErrorException e) {
                        if (callback != null) {
                            callback.failed(e);
                        }
                    }
                });
    }

    @Override
    public boolean hasEndpointId(String providerEndpointId) {
        // A null id returns false without touching the module list; otherwise each module's
        // endpoint id is compared with equals.
        if (providerEndpointId != null) {
            for (IKeyModule module : mModules) {
                if (providerEndpointId.equals(module.getEndpointId())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public String getEndpointIdForProvider(String keySystem) {
        // Returns the first match in list order, which follows the order of the "keyModules"
        // settings; returns null when keySystem is null or no module matches.
        if (keySystem != null) {
            for (IKeyModule module : mModules) {
                if (module.getKeySystem().equals(keySystem)) {
                    return module.getEndpointId();
                }
            }
        }
        return null;
    }
}
