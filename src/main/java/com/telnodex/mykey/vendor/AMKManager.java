/*
 * Bridges a key-management SDK singleton (StandardAppKey) and a MyKeyActivity's context variable
 * store. Account, email, mobile, reservation and key operations are forwarded to the SDK, and
 * their results are written under "/context/amk_*" paths for the activity to read. Sticky EventBus
 * subscribers copy pushed SDK updates into the same paths. Each operation reports back through an
 * AMKCallback tagged SDK or MYKEY. The lifecycle order is: onStart registers for events and
 * enables the SDK, onResume refreshes the user, onPause stops the key, and onDestroy disables the
 * SDK and unregisters.
 */
package com.telnodex.mykey.vendor;

import android.os.Build;
import android.util.Log;

import ariane.keyhelper.event.RefreshKeyEvent;
import ariane.sak.service.StandardAppKey;

import com.telnodex.ana.model.IEmail;
import com.telnodex.ana.model.IKey;
import com.telnodex.ana.model.IUser;
import com.telnodex.ana.model.enums.UserState;
import com.telnodex.commons.exception.SakErrorException;
import com.telnodex.commons.service.ICallback;
import com.telnodex.commons.utils.ISettings;
import com.telnodex.commons.utils.SettingUtils;
import com.telnodex.commons.utils.StringUtils;
import com.telnodex.mykey.R;
import com.telnodex.mykey.activity.MyKeyActivity;
import com.telnodex.mykey.definition.RefStateProgressEnum;
import com.telnodex.mykey.model.Email;
import com.telnodex.mykey.model.Mobile;
import com.telnodex.mykey.model.Reservation;
import com.telnodex.mykey.model.User;
import com.telnodex.mykey.utils.MyKeyError;
import com.telnodex.profile.event.EmailEvent;
import com.telnodex.profile.event.MobilesEvent;
import com.telnodex.profile.event.ReservationsEvent;
import com.telnodex.profile.event.UserEvent;
import com.telnodex.profile.model.impl.IMobile;
import com.telnodex.profile.model.impl.IReservation;
import com.zenravel.client.android.mobyk.facade.accessor.EntityContentAccessorFacade;
import com.zenravel.client.android.mobyk.utils.DateUtils;
import com.zenravel.plugin.context.ContextProxy;
import com.zenravel.plugin.context.accessor.IContextContentAccessor;
import com.zenravel.plugin.context.model.VariableDefinitionVo;
import com.zenravel.plugin.proxy.CustomContextApiFacade;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Every method reaches the activity through getContext(), so the manager works only while the
 * activity passed to the constructor is still reachable.
 */
public class AMKManager {

    /**
     * SDK and MYKEY are the type tags passed to AMKCallback.onFailed and displayErrorAlert. SDK
     * means the code came from a SakErrorException; MYKEY means it is a MyKeyError code produced
     * by this class.
     */
    public static final String SDK = "sdk";
    public static final String MYKEY = "mykey";

    /**
     * Held weakly so this manager does not by itself keep the activity reachable.
     */
    private WeakReference<MyKeyActivity> ctx;
    private static final String TAG = "AMKManager";

    public AMKManager(MyKeyActivity ctx) {
        this.ctx = new WeakReference<>(ctx);
    }

    /**
     * Returns the activity, or null once the weak reference has been cleared.
     */
    private MyKeyActivity getContext() {
        return this.ctx.get();
    }

    private IContextContentAccessor getContextAccessor() {
        return getContext().getContextAccessor();
    }

    /**
     * Resolves a path to its variable definition; the clear paths use it because
     * clearValueInVariable takes a definition rather than a path.
     */
    private VariableDefinitionVo getVariableDefinitionVo(String path) {
        return getContextAccessor().getVariableDefinitionByPath(path);
    }

    /**
     * Reads take a different route than most writes. The definition comes from the ContextProxy
     * fetched by class name from CustomContextApiFacade, and the value comes from the activity's
     * facade accessor. Most setters write through getContextAccessor() instead, but
     * setSDKInitialize and setReservationLoading also use the facade accessor.
     */
    private Object getVariableContext(String path) {
        ContextProxy proxyContext = (ContextProxy) CustomContextApiFacade.getInstance().retrieveProxy("com.zenravel.plugin.context.ContextProxy");
        VariableDefinitionVo vdVo = proxyContext.getVariableDefinitionByPath(path);

        IContextContentAccessor contextAccessorFacade = getContext().getFacadeAccessor().getContextContentAccessor();
        return contextAccessorFacade.getValueInVariable(vdVo);
    }

    /**
     * Returns null when the variable holds nothing; otherwise it wraps the stored entity.
     */
    public Reservation getCurrentReservation() {
        EntityContentAccessorFacade map = (EntityContentAccessorFacade) getVariableContext("/context/amk_reservation_current");
        return map != null ? new Reservation(map) : null;
    }

    /**
     * A null argument clears the variable instead of storing null. A non-null reservation is
     * converted with buildMobytByReservation before being stored.
     */
    public void setCurrentReservation(IReservation reservation) {
        if (reservation == null) {
            getContextAccessor().clearValueInVariable(getVariableDefinitionVo("/context/amk_reservation_current"));
        } else {
            getContextAccessor().putValueByPath(Reservation.buildMobytByReservation(reservation), "/context/amk_reservation_current");
        }
    }

    /**
     * Stores only the enum's name(), so getScannerProgress returns that string rather than the
     * enum constant.
     */
    public void setScannerProgress(RefStateProgressEnum refProgress) {
        getContextAccessor().putValueByPath(refProgress.name(), "/context/amk_scanner_progress");
    }

    public String getScannerProgress() {
        return (String) getVariableContext("/context/amk_scanner_progress");
    }

    /**
     * The reservations handler fills this with DateUtils.getCurrentFormatedDate() after each
     * non-loading reservations event.
     */
    public void setReservationsUpdated(String date) {
        getContextAccessor().putValueByPath(date, "/context/amk_last_update");
    }

    private void setScannerState(Boolean state) {
        getContextAccessor().putValueByPath(state, "/context/amk_scanner_state");
    }

    private void setSDKInitialize(Boolean state) {
        getContext().getFacadeAccessor().getContextContentAccessor().putValueByPath(state, "/context/amk_sdk_initialize");
    }

    private void setReservationLoading(Boolean state) {
        getContext().getFacadeAccessor().getContextContentAccessor().putValueByPath(state, "/context/amk_loading_reservation");
    }

    private void setMobileKeysCount(Integer nb) {
        getContextAccessor().putValueByPath(nb, "/context/amk_mobile_key_count");
    }

    /**
     * Unlike getCurrentReservation, there is no null check here: the value read is always wrapped
     * in a new User. The same holds for getTmpUser, getCurrentEmail and getCurrentMobile.
     */
    public User getCurrentUser() {
        return new User((EntityContentAccessorFacade) getVariableContext("/context/amk_user"));
    }

    public User getTmpUser() {
        return new User((EntityContentAccessorFacade) getVariableContext("/context/amk_user_tmp"));
    }

    public Email getCurrentEmail() {
        return new Email((EntityContentAccessorFacade) getVariableContext("/context/amk_current_email"));
    }

    /**
     * A null user clears "/context/amk_user"; logoutUser relies on this to drop the stored user.
     */
    public void putCurrentUser(IUser currentUser) {
        if (currentUser == null) {
            getContextAccessor().clearValueInVariable(getVariableDefinitionVo("/context/amk_user"));
        } else {
            getContextAccessor().putValueByPath(User.buildMobytByUser(currentUser), "/context/amk_user");
        }
    }

    /**
     * After the list is stored, the current reservation is reconciled against it. A null list
     * clears the list and, through updateCurrentReservation, the current reservation as well.
     */
    private void putReservations(List<? extends IReservation> reservations) {
        if (reservations == null) {
            getContextAccessor().clearValueInVariable(getVariableDefinitionVo("/context/amk_reservations"));
        } else {
            getContextAccessor().putValueByPath(Reservation.buildMobytByReservations(reservations), "/context/amk_reservations");
        }
        updateCurrentReservation(reservations);
    }

    /**
     * Keeps "/context/amk_current_reservation" in step with a fresh list by matching on
     * reservation number. On a match, the stored current reservation is overwritten with the
     * list's copy. If the list is null, no current reservation exists, or nothing matches, the
     * current reservation is cleared. Example: with current "A12" and list [B7, A12], the second
     * entry matches and replaces it. With list [B7], it is cleared.
     */
    public void updateCurrentReservation(List<? extends IReservation> reservations) {
        boolean find = false;
        if (reservations != null) {
            Reservation current = getCurrentReservation();
            if (current != null) {
                for (IReservation res : reservations) {
                    // Entries that are null or have a null number are skipped rather than
                    // compared.
                    if (res != null && res.getReservationNumber() != null && res.getReservationNumber().equals(current.getReservationNumber())) {
                        find = true;
                        setCurrentReservation(res);
                    }
                    // The loop stops at the first match, so a later entry with the same number
                    // never overwrites it.
                    if (find) {
                        break;
                    }
                }
            }
        }
        if (!find) {
            setCurrentReservation(null);
        }
    }

    /**
     * A null list clears the stored emails; otherwise the whole list is converted and replaces the
     * previous value.
     */
    public void putEmails(List<? extends IEmail> emails) {
        if (emails == null) {
            getContextAccessor().clearValueInVariable(getVariableDefinitionVo("/context/amk_emails"));
        } else {
            getContextAccessor().putValueByPath(Email.buildMobytByEmails(emails), "/context/amk_emails");
        }
    }

    public Mobile getCurrentMobile() {
        return new Mobile((EntityContentAccessorFacade) getVariableContext("/context/amk_current_mobile"));
    }

    /**
     * Same clear-or-replace rule as putEmails, applied to the mobiles path.
     */
    private void putMobiles(List<? extends IMobile> mobiles) {
        if (mobiles == null) {
            getContextAccessor().clearValueInVariable(getVariableDefinitionVo("/context/amk_mobiles"));
        } else {
            getContextAccessor().putValueByPath(Mobile.buildMobytByMobiles(mobiles), "/context/amk_mobiles");
        }
    }

    /**
     * EventBus throws when the same subscriber registers twice, so the isRegistered check makes
     * repeated calls harmless.
     */
    private void registerEvents() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Guarded the same way, so onDestroy can run even if registration never happened.
     */
    private void unregisterEvents() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Because the subscription is sticky, the last UserEvent posted before registration is
     * delivered as soon as onStart registers. Every handler below runs on the main thread. The
     * email list is taken from the SDK singleton, not from the event.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onReceivedUserEvent(UserEvent userEvent) {
        Log.d(TAG, "[onReceivedUserEvent] event:" + userEvent.getCurrentUser() + " state:" + userEvent.getCurrentSessionState());
        putCurrentUser(userEvent.getCurrentUser());
        putEmails(StandardAppKey.getInstance().getEmails());
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onReceivedReservationsEvent(ReservationsEvent reservationsEvent) {
        // Logs the list size, or 0 when the event carries no list.
        Log.d(TAG, "[ReservationsEvent] event:" + (reservationsEvent.getReservationList() != null ? reservationsEvent.getReservationList().size() : 0));
        // A LOADING state only raises the loading flag. Any other state lowers the flag, stores
        // the list (a null list clears it), stamps the update date, recounts mobile keys and
        // finally asks the activity to refresh. The refresh comes last so the view reads the
        // values just written.
        if (reservationsEvent.getState() == ReservationsEvent.RefreshReservationState.LOADING) {
            setReservationLoading(true);
        } else {
            setReservationLoading(false);

            this.putReservations(reservationsEvent.getReservationList());

            setReservationsUpdated(DateUtils.getCurrentFormatedDate());
            setMobileKeysCount(Reservation.countMobileKey(reservationsEvent.getReservationList()));

            getContext().refreshView();
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onReceivedEmailEvent(EmailEvent emailEvent) {
        Log.d(TAG, "[onReceivedEmailEvent] event:" + emailEvent.getEmailsList());
        putEmails(emailEvent.getEmailsList());
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onRefreshKeyEvent(RefreshKeyEvent refreshKeyEvent) {
        Log.d(TAG, "[onRefreshKeyEvent] event:" + refreshKeyEvent.getKeySystem());
        setMobileKeysCount(Reservation.countMobileKey(StandardAppKey.getInstance().getReservations()));
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onReceivedMobilesEvent(MobilesEvent mobileEvent) {
        Log.d(TAG, "[onReceivedMobilesEvent] event:" + mobileEvent.getMobiles());
        putMobiles(mobileEvent.getMobiles());
    }

    /**
     * Settings are built from the raw resource before anything else, so a failure there skips
     * event registration entirely. Registration happens before enableHelper, so sticky events are
     * applied before the SDK reports back. An asynchronous success sets initialized to true, the
     * key count to 0 and the scanner state to false. An asynchronous failure sets initialized to
     * false and the count to 0, then shows an SDK alert. Exceptions thrown synchronously show a
     * MYKEY SDK_FAILED alert with the exception message.
     */
    public void onStart() {
        try {
            ISettings settings = SettingUtils.build(this.getContext(), R.raw.settings, false);
            registerEvents();
            StandardAppKey.getInstance().enableHelper(getContext(), settings, new ICallback<Void>() {
                @Override
                public void succeed(Void aVoid) {
                    Log.d(TAG, "[initializeSDK] succeed");
                    setSDKInitialize(true);
                    setMobileKeysCount(0);
                    setScannerState(false);
                }

                @Override
                public void failed(SakErrorException e) {
                    Log.d(TAG, "[initializeSDK] failed");
                    setSDKInitialize(false);
                    setMobileKeysCount(0);
                    getContext().displayErrorAlert(SDK, e.getErrorCode());
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "[initializeSDK]", e);
            getContext().displayErrorAlert(MYKEY, MyKeyError.SDK_FAILED.getCode(), e.getMessage());
        }
    }

    /**
     * Only stops the key; the event registration and the SDK helper remain active until onDestroy.
     */
    public void onPause() {
        Log.d(TAG, "[onPause]");
        StandardAppKey.getInstance().stopKey();
    }

    public void onResume() {
        Log.d(TAG, "[onResume]");
        // The enabled state is captured from the connected user before the refresh runs, so
        // onSuccess acts on the pre-refresh state.
        IUser currentUser = StandardAppKey.getInstance().getConnectedUser();
        boolean enable = currentUser != null && currentUser.getUserState() == UserState.ENABLE;
        this.refreshUser(new AMKCallback() {
            @Override
            public void onSuccess() {
                // The home action runs only when the activity is showing its waiting view and the
                // user was not enabled beforehand.
                if (getContext().isWaitingView() && !enable) {
                    getContext().executeHomeAction();
                }
            }

            @Override
            public void onFailed(String type, int code) {
                // USER_ACCOUNT_INACTIVE from MYKEY is ignored. refreshUser(false, …) reports that
                // code both when no user is connected and when the refreshed user is DISABLE, so
                // neither case raises an alert on resume.
                if (MYKEY.equals(type) && MyKeyError.USER_ACCOUNT_INACTIVE.getCode() == code) {
                    //not action require
                } else {
                    getContext().displayErrorAlert(type, code);
                }
            }
        });
    }

    /**
     * The SDK helper is disabled before unregistering, so events posted while it shuts down can
     * still reach the handlers.
     */
    public void onDestroy() {
        StandardAppKey.getInstance().disableHelper();
        unregisterEvents();
    }


    /**
     * The shown callers call either onSuccess or onFailed, never both. logoutUser, registerUser,
     * updateUser, updatePasswordUser and addEmail return without calling either when given null or
     * an email without an address.
     */
    public interface AMKCallback {
        void onSuccess();

        void onFailed(String type, int code);
    }

    /**
     * Equivalent to refreshUser(false, appCallback), which reports a disconnected user as
     * inactive.
     */
    public void refreshUser(final AMKCallback appCallback) {
        this.refreshUser(false, appCallback);
    }

    /**
     * There are three outcomes. When connected, the SDK refresh stores the returned user and the
     * SDK's emails, then fails with MYKEY USER_ACCOUNT_INACTIVE if the state is DISABLE and
     * succeeds otherwise, including for a null user. When not connected and force is false, it
     * fails with that same code. When force is true, it succeeds without contacting the SDK.
     */
    public void refreshUser(boolean force, final AMKCallback appCallback) {
        if (StandardAppKey.getInstance().isConnected()) {
            StandardAppKey.getInstance().refreshUser(new ICallback<IUser>() {
                @Override
                public void succeed(IUser iUser) {
                    Log.d(TAG, "[refreshUser] succeed");
                    putCurrentUser(iUser);
                    putEmails(StandardAppKey.getInstance().getEmails());

                    if (iUser != null && iUser.getUserState() == UserState.DISABLE) {
                        appCallback.onFailed(MYKEY, MyKeyError.USER_ACCOUNT_INACTIVE.getCode());
                    } else {
                        appCallback.onSuccess();
                    }
                }

                @Override
                public void failed(SakErrorException sakErrorException) {
                    Log.e(TAG, "[refreshUser] failed", sakErrorException);
                    appCallback.onFailed(SDK, sakErrorException.getErrorCode());
                }
            });
        } else if (!force) {
            //user not connect
            appCallback.onFailed(MYKEY, MyKeyError.USER_ACCOUNT_INACTIVE.getCode());
        } else {
            appCallback.onSuccess();
        }
    }

    /**
     * The device model from Build.MODEL is sent as the mobile name. A null user fails with
     * ERROR_DATA_EMPTY, and a synchronous exception from connectUser fails with ERROR_UNKNOWN. On
     * success only the user is stored; emails are not refreshed here.
     */
    public void loginUser(User user, final AMKCallback appCallback) {
        if (user != null) {
            String mobileName = Build.MODEL;
            String token = "";

            try {
                StandardAppKey.getInstance().connectUser(user.getLogin(), user.getPassword(), mobileName, token, new ICallback<IUser>() {
                    @Override
                    public void succeed(IUser iUser) {
                        Log.d(TAG, "[succeed]");
                        putCurrentUser(iUser);
                        appCallback.onSuccess();
                    }

                    @Override
                    public void failed(SakErrorException sakErrorException) {
                        Log.e(TAG, "[failed]", sakErrorException);
                        appCallback.onFailed(SDK, sakErrorException.getErrorCode());
                    }
                });
            } catch (Exception ex) {
                Log.d(TAG, "error", ex);
                appCallback.onFailed(MYKEY, MyKeyError.ERROR_UNKNOWN.getCode());
            }
        } else {
            appCallback.onFailed(MYKEY, MyKeyError.ERROR_DATA_EMPTY.getCode());
        }
    }

    /**
     * On success the stored user is cleared through putCurrentUser(null).
     */
    public void logoutUser(User user, final AMKCallback appCallback) {
        if (user != null) {
            StandardAppKey.getInstance().logout(new ICallback<Void>() {
                @Override
                public void succeed(Void aVoid) {
                    Log.d(TAG, "[succeed]");
                    putCurrentUser(null);
                    appCallback.onSuccess();
                }

                @Override
                public void failed(SakErrorException sakErrorException) {
                    Log.e(TAG, "[failed]", sakErrorException);
                    appCallback.onFailed(SDK, sakErrorException.getErrorCode());
                }
            });
        }
    }

    /**
     * The password length check runs before the SDK is called. For example, a 5-character password
     * fails with USER_PASSWORD_MIN_LENGTH, while 6 characters pass. The device language from
     * Locale.getDefault().getLanguage() and the device model are sent along with the names.
     */
    public void registerUser(User user, final AMKCallback appCallback) {
        if (user != null) {
            String mobileName = Build.MODEL;
            String  token = "";

            if (user.getPassword() == null || user.getPassword().length() < 6) {
                appCallback.onFailed(MYKEY, MyKeyError.USER_PASSWORD_MIN_LENGTH.getCode());
                return;
            }

            StandardAppKey.getInstance().registerUser(user.getLogin(), user.getPassword(), user.getFirstName(), user.getLastName(),
                    Locale.getDefault().getLanguage(), mobileName, token, new ICallback<IUser>() {
                @Override
                public void succeed(IUser iUser) {
                    Log.d(TAG, "[succeed]");
                    putCurrentUser(iUser);
                    appCallback.onSuccess();
                }

                @Override
                public void failed(SakErrorException sakErrorException) {
                    Log.e(TAG, "[failed]", sakErrorException);
                    appCallback.onFailed(SDK, sakErrorException.getErrorCode());
                }
            });
        }
    }

    /**
     * Only the first and last names are sent, and the user the SDK returns replaces the stored
     * one.
     */
    public void updateUser(User user, final AMKCallback appCallback) {
        if (user != null) {
            StandardAppKey.getInstance().updateUser(user.getFirstName(), user.getLastName(), new ICallback<IUser>() {
                @Override
                public void succeed(IUser iUser) {
                    Log.d(TAG, "[updateUser] succeed");
                    putCurrentUser(iUser);
                    appCallback.onSuccess();
                }

                @Override
                public void failed(SakErrorException sakErrorException) {
                    Log.e(TAG, "[updateUser] failed", sakErrorException);
                    appCallback.onFailed(SDK, sakErrorException.getErrorCode());
                }
            });
        }
    }

    /**
     * The three length checks run first and the equality check last, so a short confirmation is
     * reported as USER_PASSWORD_MIN_LENGTH rather than as a mismatch. For example, new "secret1"
     * with confirm "secret2" passes the lengths, then fails with USER_PASSWORD_DIFFERENT. Only the
     * current and new passwords are sent; nothing in the context changes on success.
     */
    public void updatePasswordUser(User user, final AMKCallback appCallback) {
        if (user != null) {
            if (user.getPassword() == null || user.getPassword().length() < 6) {
                appCallback.onFailed(MYKEY, MyKeyError.USER_PASSWORD_MIN_LENGTH.getCode());
                return;
            }

            if (user.getPasswordNew() == null || user.getPasswordNew().length() < 6) {
                appCallback.onFailed(MYKEY, MyKeyError.USER_PASSWORD_MIN_LENGTH.getCode());
                return;
            }

            if (user.getPasswordConfirm() == null || user.getPasswordConfirm().length() < 6) {
                appCallback.onFailed(MYKEY, MyKeyError.USER_PASSWORD_MIN_LENGTH.getCode());
                return;
            }

            if (!user.getPasswordNew().equals(user.getPasswordConfirm())) {
                appCallback.onFailed(MYKEY, MyKeyError.USER_PASSWORD_DIFFERENT.getCode());
                return;
            }

            StandardAppKey.getInstance().updatePassword(user.getPassword(), user.getPasswordNew(), new ICallback<Void>() {
                @Override
                public void succeed(Void aVoid) {
                    Log.d(TAG, "[updatePasswordUser] succeed");
                    appCallback.onSuccess();
                }

                @Override
                public void failed(SakErrorException e) {
                    Log.e(TAG, "[updatePasswordUser] failed", e);
                    appCallback.onFailed(SDK, e.getErrorCode());
                }
            });
        }
    }

    /**
     * No validation is done and no context variable is touched; the outcome is passed straight
     * through.
     */
    public void deleteUser(final AMKCallback appCallback) {
        StandardAppKey.getInstance().deleteUser(new ICallback<Void>() {
            @Override
            public void succeed(Void aVoid) {
                Log.d(TAG, "[deleteUser] succeed");
                appCallback.onSuccess();
            }

            @Override
            public void failed(SakErrorException e) {
                Log.e(TAG, "[deleteUser] failed", e);
                appCallback.onFailed(SDK, e.getErrorCode());
            }
        });

    }

    public void forgotPassword(User user, final AMKCallback appCallback) {
        // Requires a user whose email StringUtils.isBlank does not reject; otherwise it fails with
        // EMAIL_EMPTY without calling the SDK.
        if (user != null && !StringUtils.isBlank(user.getEmail())) {
            StandardAppKey.getInstance().forgotPassword(user.getEmail(), new ICallback<Void>() {
                @Override
                public void succeed(Void v) {
                    Log.d(TAG, "[forgotPassword] succeed");
                    appCallback.onSuccess();
                }

                @Override
                public void failed(SakErrorException e) {
                    Log.d(TAG, "[forgotPassword] failed");
                    appCallback.onFailed(SDK, e.getErrorCode());
                }
            });
        } else {
            appCallback.onFailed(MYKEY, MyKeyError.EMAIL_EMPTY.getCode());
        }
    }

    /**
     * Token and uid must both pass StringUtils.isBlank, or the call fails with ERROR_DATA_EMPTY.
     * Both getPassword and getPasswordNew must have at least 6 characters and be equal. Only the
     * token, the uid and getPasswordNew are sent to the SDK.
     */
    public void resetPassword(User user, final AMKCallback appCallback) {
        if (user != null && !StringUtils.isBlank(user.getToken()) && !StringUtils.isBlank(user.getUid())) {
            if (user.getPassword() == null || user.getPassword().length() < 6) {
                appCallback.onFailed(MYKEY, MyKeyError.USER_PASSWORD_MIN_LENGTH.getCode());
                return;
            }

            if (user.getPasswordNew() == null || user.getPasswordNew().length() < 6) {
                appCallback.onFailed(MYKEY, MyKeyError.USER_PASSWORD_MIN_LENGTH.getCode());
                return;
            }

            if (!user.getPasswordNew().equals(user.getPassword())) {
                appCallback.onFailed(MYKEY, MyKeyError.USER_PASSWORD_DIFFERENT.getCode());
                return;
            }

            StandardAppKey.getInstance().resetPassword(user.getToken(), user.getUid(), user.getPasswordNew(), new ICallback<Void>() {
                @Override
                public void succeed(Void v) {
                    Log.d(TAG, "[resetPassword] succeed");
                    appCallback.onSuccess();
                }

                @Override
                public void failed(SakErrorException e) {
                    appCallback.onFailed(SDK, e.getErrorCode());
                }
            });


        } else {
            appCallback.onFailed(MYKEY, MyKeyError.ERROR_DATA_EMPTY.getCode());
        }
    }

    /**
     * On SDK success the user is refreshed with force=true, so a session that is not connected
     * still ends in onSuccess. In every outcome after the SDK is called, the activity's home
     * action runs after the caller's callback. A null user fails with EMAIL_EMPTY and does not
     * navigate.
     */
    public void registrationSuccessEmail(User user, final AMKCallback appCallback) {
        if (user != null) {
            Log.d(TAG, "registrationSuccessEmail");
            StandardAppKey.getInstance().registerEmailSuccess(user.getUid(), user.getToken(), new ICallback<Void>() {
                @Override
                public void succeed(Void aVoid) {
                    Log.d(TAG, "[registrationSuccessEmail] succeed");
                    refreshUser(true, new AMKCallback() {
                        @Override
                        public void onSuccess() {
                            appCallback.onSuccess();
                            getContext().executeHomeAction();
                        }

                        @Override
                        public void onFailed(String type, int code) {
                            appCallback.onFailed(type, code);
                            getContext().executeHomeAction();
                        }
                    });
                }

                @Override
                public void failed(SakErrorException sakErrorException) {
                    Log.e(TAG, "[registrationSuccessEmail] failed", sakErrorException);
                    appCallback.onFailed(SDK, sakErrorException.getErrorCode());
                    getContext().executeHomeAction();
                }
            });
        } else {
            appCallback.onFailed(MYKEY, MyKeyError.EMAIL_EMPTY.getCode());
        }
    }

    public void addEmail(Email email, final AMKCallback appCallback) {
        if (email != null && email.getEmail() != null) {
            StandardAppKey.getInstance().postEmail(email.getEmail(), new ICallback<IEmail>() {
                @Override
                public void succeed(IEmail email) {
                    Log.d(TAG, "[succeed]" + email);
                    putEmails(StandardAppKey.getInstance().getEmails());
                    appCallback.onSuccess();
                }

                @Override
                public void failed(SakErrorException e) {
                    Log.e(TAG, "[failed]", e);
                    appCallback.onFailed(SDK, e.getErrorCode());
                }
            });
        }
    }

    public void removeEmail(Email email, final AMKCallback appCallback) {
        // The primary email is refused with the same EMAIL_EMPTY code as a null or empty address,
        // and no SDK call is made.
        if (email == null || email.getEmail() == null || "".equals(email.getEmail()) || email.getPrimary()) {
            appCallback.onFailed(MYKEY, MyKeyError.EMAIL_EMPTY.getCode());
        } else {
            StandardAppKey.getInstance().deleteEmail(email.getEmail(), new ICallback<Void>() {
                @Override
                public void succeed(Void aVoid) {
                    Log.d(TAG, "[removeEmail] succeed");
                    // The stored email list is not updated on success here, unlike in addEmail.
                    appCallback.onSuccess();
                }

                @Override
                public void failed(SakErrorException e) {
                    Log.e(TAG, "[removeEmail] failed", e);
                    appCallback.onFailed(SDK, e.getErrorCode());
                }
            });
        }
    }

    public void verificationEmail(Email email, final AMKCallback appCallback) {
        if (email == null || email.getEmail() == null || "".equals(email.getEmail())) {
            appCallback.onFailed(MYKEY, MyKeyError.ERROR_DATA_EMPTY.getCode());
        } else {
            String mail = email.getEmail();
            // The address is compared with the stored current user's email. A match triggers
            // resendConfirmation, which takes no address; any other address goes to
            // postEmailConfirmation.
            if (mail.equals(getCurrentUser().getEmail())) {
                //si c'est une email principal
                Log.d(TAG, "[verificationEmail] email principal");
                StandardAppKey.getInstance().resendConfirmation(new ICallback<Void>() {
                    @Override
                    public void succeed(Void v) {
                        Log.d(TAG, "[succeed]");
                        appCallback.onSuccess();
                    }

                    @Override
                    public void failed(SakErrorException e) {
                        Log.e(TAG, "[failed]", e);
                        appCallback.onFailed(SDK, e.getErrorCode());
                    }
                });
            } else {
                //si c'est une autre email
                Log.d(TAG, "[verificationEmail] email other");
                StandardAppKey.getInstance().postEmailConfirmation(mail, new ICallback<Void>() {
                    @Override
                    public void succeed(Void v) {
                        Log.d(TAG, "[succeed]");
                        appCallback.onSuccess();
                    }

                    @Override
                    public void failed(SakErrorException e) {
                        Log.e(TAG, "[failed]", e);
                        appCallback.onFailed(SDK, e.getErrorCode());
                    }
                });
            }
        }
    }

    /**
     * Follows the same flow as registrationSuccessEmail, but also sends the user's email with the
     * uid and token. Success forces a user refresh, and every outcome after the SDK call ends with
     * the home action.
     */
    public void confirmationSuccessEmail(User user, final AMKCallback appCallback){
        if (user != null) {
            Log.d(TAG, "confirmationSuccessEmail");
            StandardAppKey.getInstance().postEmailSuccess(user.getEmail(), user.getUid(), user.getToken(), new ICallback<Void>() {
                @Override
                public void succeed(Void aVoid) {
                    Log.d(TAG, "[confirmationSuccessEmail] succeed");
                    refreshUser(true, new AMKCallback() {
                        @Override
                        public void onSuccess() {
                            appCallback.onSuccess();
                            getContext().executeHomeAction();
                        }

                        @Override
                        public void onFailed(String type, int code) {
                            appCallback.onFailed(type, code);
                            getContext().executeHomeAction();
                        }
                    });
                }

                @Override
                public void failed(SakErrorException sakErrorException) {
                    Log.e(TAG, "[registrationSuccessEmail] failed", sakErrorException);
                    appCallback.onFailed(SDK, sakErrorException.getErrorCode());
                    getContext().executeHomeAction();
                }
            });
        } else {
            appCallback.onFailed(MYKEY, MyKeyError.EMAIL_EMPTY.getCode());
        }
    }

    public void requestKey(Reservation reservation, final AMKCallback appCallback) {
        // A number that is empty after trim() is rejected like a missing one. For example, "  "
        // fails with ERROR_DATA_EMPTY.
        if (reservation == null || reservation.getReservationNumber() == null || "".equals(reservation.getReservationNumber().trim())) {
            appCallback.onFailed(MYKEY, MyKeyError.ERROR_DATA_EMPTY.getCode());
        } else {
            // The activity is passed to the SDK with the number. The returned IKey is not stored
            // and only turns into onSuccess.
            StandardAppKey.getInstance().requestKey(getContext(), reservation.getReservationNumber(), new ICallback<IKey>() {
                @Override
                public void succeed(IKey key) {
                    Log.d(TAG, "[succeed]");
                    appCallback.onSuccess();
                }

                @Override
                public void failed(SakErrorException e) {
                    Log.d(TAG, "[failed]");
                    appCallback.onFailed(SDK, e.getErrorCode());
                }
            });
        }
    }

    public void removeMobile(Mobile mobile, final AMKCallback appCallback) {
        // A mobile whose isMine() is true is refused with ERROR_DATA_EMPTY, the same code used for
        // null; otherwise the SDK deletes it by getMobileId().
        if (mobile == null || mobile.isMine()) {
            appCallback.onFailed(MYKEY, MyKeyError.ERROR_DATA_EMPTY.getCode());
        } else {
            StandardAppKey.getInstance().deleteMobile(mobile.getMobileId(), new ICallback<Void>() {
                @Override
                public void succeed(Void aVoid) {
                    Log.d(TAG, "[succeed]");
                    appCallback.onSuccess();
                }

                @Override
                public void failed(SakErrorException e) {
                    Log.e(TAG, "[failed]", e);
                    appCallback.onFailed(SDK, e.getErrorCode());
                }
            });
        }
    }
}
