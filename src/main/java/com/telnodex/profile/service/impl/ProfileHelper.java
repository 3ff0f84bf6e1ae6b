/*
 * Keeps the signed-in user's profile in memory, mirrors it to shared preferences, and broadcasts
 * every change as a sticky EventBus event. The profile is the user, reservations, extra emails,
 * registered mobiles and this device's mobile. enableProfileHelper must run first: it builds the
 * preference stores and the API manager, restores any saved user, and starts a server refresh, and
 * the other methods then use those fields without null checks. Each remote action builds a
 * request, hands it to a one-shot operation bound to mProfileApiManager, and on success updates
 * fields, saves, posts events and forwards the result to the caller's callback. Being "connected"
 * means only that mUser is non-null, and refreshActualUser is the shared path that replaces the
 * cached lists with server data.
 */
package com.telnodex.profile.service.impl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;

import com.telnodex.ana.api.ApiFactory;
import com.telnodex.ana.api.IProfileApiManager;
import com.telnodex.ana.exception.AnaErrorCode;
import com.telnodex.ana.model.IApiMobile;
import com.telnodex.ana.model.IApiReservation;
import com.telnodex.ana.model.IEmail;
import com.telnodex.ana.model.IUser;
import com.telnodex.ana.model.enums.UserState;
import com.telnodex.ana.model.impl.EmailRequest;
import com.telnodex.ana.model.impl.EmailSuccessRequest;
import com.telnodex.ana.model.impl.ForgotPasswordRequest;
import com.telnodex.ana.model.impl.LoginRequest;
import com.telnodex.ana.model.impl.RegisterRequest;
import com.telnodex.ana.model.impl.ResetPasswordRequest;
import com.telnodex.ana.model.impl.UpdatePasswordRequest;
import com.telnodex.ana.model.impl.UpdateUserRequest;
import com.telnodex.ana.security.SecurityFactory;
import com.telnodex.commons.exception.SakErrorException;
import com.telnodex.commons.logger.LoggerHelper;
import com.telnodex.commons.service.ICallback;
import com.telnodex.commons.service.IProgressCallback;
import com.telnodex.commons.utils.ISettings;
import com.telnodex.commons.utils.PreferenceUtils;
import com.telnodex.profile.event.EmailEvent;
import com.telnodex.profile.event.MobilesEvent;
import com.telnodex.profile.event.ReservationsEvent;
import com.telnodex.profile.event.UserEvent;
import com.telnodex.profile.intern.RefreshUserProgress;
import com.telnodex.profile.model.impl.Email;
import com.telnodex.profile.model.impl.EmailList;
import com.telnodex.profile.model.impl.IMobile;
import com.telnodex.profile.model.impl.IReservation;
import com.telnodex.profile.model.impl.LoginResult;
import com.telnodex.profile.model.impl.Mobile;
import com.telnodex.profile.model.impl.MobileList;
import com.telnodex.profile.model.impl.Reservation;
import com.telnodex.profile.model.impl.ReservationList;
import com.telnodex.profile.model.impl.User;
import com.telnodex.profile.service.IProfileHelper;
import com.telnodex.profile.service.impl.operation.DeleteEmailOperation;
import com.telnodex.profile.service.impl.operation.DeleteMobileOperation;
import com.telnodex.profile.service.impl.operation.DeleteUserOperation;
import com.telnodex.profile.service.impl.operation.ForgotPasswordOperation;
import com.telnodex.profile.service.impl.operation.LoginUserOperation;
import com.telnodex.profile.service.impl.operation.PostEmailConfirmationOperation;
import com.telnodex.profile.service.impl.operation.PostEmailOperation;
import com.telnodex.profile.service.impl.operation.PostEmailSuccessOperation;
import com.telnodex.profile.service.impl.operation.RefreshUserCommand;
import com.telnodex.profile.service.impl.operation.RegisterUserOperation;
import com.telnodex.profile.service.impl.operation.RegisterUserSuccessOperation;
import com.telnodex.profile.service.impl.operation.ResendConfirmationOperation;
import com.telnodex.profile.service.impl.operation.ResetPasswordOperation;
import com.telnodex.profile.service.impl.operation.UpdatePasswordOperation;
import com.telnodex.profile.service.impl.operation.UpdateUserOperation;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ProfileHelper implements IProfileHelper {

  /**
   * Tag for mLogger and for starting and stopping the per-service logger in enableProfileHelper
   * and disableProfileHelper.
   */
  private static final String TAG = "ProfileHelper";

  private final LoggerHelper mLogger = new LoggerHelper(TAG, true);

  /**
   * All five PreferenceUtils instances open this same file, so their entries are kept apart only
   * by the PREF_ keys below.
   */
  private static final String FILE_NAME = "sdpf_pref";
  private final String PREF_USER = "pref_user";
  private static final String PREF_RESERVATION = "pref_reservation";
  private static final String PREF_EMAIL = "pref_email";
  private static final String PREF_MOBILES = "pref_mobiles";
  private static final String PREF_CURRENT_MOBILE = "pref_current_mobile";

  /**
   * Held weakly so the helper does not keep the context alive; operations receive whatever
   * getContext returns, which can be null.
   */
  private WeakReference<Context> mContextRef;
  /**
   * Reported by isStarted; set near the start of enableProfileHelper and cleared by
   * disableProfileHelper.
   */
  private boolean mIsStarted;
  private ISettings mSettingsUtils;
  /**
   * Store for the user record, the only one built with the extra encryption arguments; the other
   * four use the plain constructor on the same file.
   */
  private PreferenceUtils<User> mPreferencesUtils;
  private PreferenceUtils<ReservationList> mReservationPreferencesUtils;
  private PreferenceUtils<EmailList> mEmailPreferencesUtils;
  private PreferenceUtils<MobileList> mMobilesPreferencesUtils;
  private PreferenceUtils<Mobile> mCurrentMobilePreferencesUtils;

  private User mUser = null;
  /**
   * Wildcard element type, so saveActualReservations copies each item into a concrete Reservation
   * before writing; null until loaded or refreshed, and again after logout.
   */
  private List<? extends IReservation> mReservations;
  /**
   * Concrete List<Email> so postEmail can append and deleteEmail can remove; refresh replaces the
   * whole list with the server's.
   */
  private List<Email> mEmails;
  /**
   * Removal in deleteMobile works despite the wildcard because List.remove takes an Object.
   */
  private List<? extends IMobile> mMobiles;
  /**
   * This device's mobile record: created locally by initializeMobile, then replaced by the
   * server's version after login or refresh, and passed to the login, register and refresh
   * commands.
   */
  private Mobile mCurrentMobile;

  /**
   * Built in enableProfileHelper; its user token is set from the stored credentials in
   * loadCurrentUser and removed in logout.
   */
  private IProfileApiManager mProfileApiManager;

  /**
   * Returns null before enableProfileHelper, after disableProfileHelper, or once the context has
   * been collected.
   */
  private Context getContext() {
    return (mContextRef != null) ? mContextRef.get() : null;
  }

  @Override
  public boolean isConnected() {
    // Connection is purely whether a user object is held; a user in UserState.DISABLE still
    // counts, and getUserState reports it as PENDING_VALIDATION.
    IUser user = getConnectedUser();
    if (user == null) {
      return false;
    }

    return true;
  }

  @Override
  public IUser getConnectedUser() {
    return mUser;
  }

  @Override
  public List<? extends IReservation> getLocalReservations() {
    // Returns the same reference as getReservations, with no copy; it may be null.
    return mReservations;
  }

  @Override
  public void enableProfileHelper(
      Context context, ISettings settings, ICallback<Void> callback) {

    try {
      // The logger is started from the "logger" sub-preference first so that the trace calls below
      // are emitted.
      LoggerHelper.startLoggerForService(TAG, settings.getSubPreference("logger"));
      mLogger.sV("[enableProfileHelper]", settings);
      mSettingsUtils = settings;

      mIsStarted = true;
      mContextRef = new WeakReference<>(context);

      // The user preferences are stored encrypted
      mPreferencesUtils = new PreferenceUtils<>(context, FILE_NAME, true, "ENCRYPTION_KEY_PLACEHOLDER");
      mReservationPreferencesUtils = new PreferenceUtils<>(context, FILE_NAME);
      mEmailPreferencesUtils = new PreferenceUtils<>(context, FILE_NAME);
      mCurrentMobilePreferencesUtils = new PreferenceUtils<>(context, FILE_NAME);
      mMobilesPreferencesUtils = new PreferenceUtils<>(context, FILE_NAME);

      SecurityFactory securityFactory = new SecurityFactory();
      // The profile endpoint comes from "api/profile/url" and the security setup from the
      // "api/security" sub-preference.
      String url = mSettingsUtils.getStringPreference("api/profile/url");
      ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      mProfileApiManager = ApiFactory.generateApiProfile(url,
          securityFactory.generateApiSecurity(mSettingsUtils.getSubPreference("api/security")),
          connectivityManager);
      // Must follow the store and API manager setup, because loading reads mPreferencesUtils and,
      // when a user is found, calls setUserToken on mProfileApiManager.
      loadCurrentUser();

      // With a null callback and no saved user this does nothing; with a saved user the refresh
      // runs in the background.
      refreshActualUser(null);

      // Success is reported once setup is done and the refresh has been started, not when the
      // refresh finishes.
      if (callback != null) {
        callback.succeed(null);
      }
    } catch (SakErrorException e) {
      if (callback != null) {
        callback.failed(e);
      }
    }
  }

  @Override
  public boolean isStarted() {
    return mIsStarted;
  }

  @Override
  public void disableProfileHelper() {
    // Clears the settings, context, user and stores but leaves the lists, current mobile and API
    // manager in memory, posts no events and keeps the saved preferences, so the next enable
    // restores the same user.
    mLogger.sV("[disableProfileHelper]");
    mSettingsUtils = null;

    mIsStarted = false;
    mContextRef = null;
    mUser = null;
    mReservationPreferencesUtils = null;
    mPreferencesUtils = null;
    mEmailPreferencesUtils = null;
    mCurrentMobilePreferencesUtils = null;
    mMobilesPreferencesUtils = null;
    LoggerHelper.stopLoggerForService(TAG);
  }

  @Override
  public void connectUser(final String login, final String password, final String pushToken,
      final ICallback<IUser> callback) {
    // Uses the device model from Build.MODEL as the mobile name.
    connectUser(login, password, Build.MODEL, pushToken, callback);
  }

  @Override
  public void connectUser(final String login, final String password, final String mobileName, final String pushToken,
                          final ICallback<IUser> callback) {
    // The new mobile record is created and saved before the request is sent, so it replaces the
    // previous one even if login fails.
    initializeMobile(mobileName, pushToken);
    LoginRequest loginRequest = new LoginRequest();
    loginRequest.setEmail(login);
    loginRequest.setPassword(password);

    LoginUserOperation userOperation = new LoginUserOperation(mProfileApiManager);
    userOperation.execute(getContext(), loginRequest, mCurrentMobile, new ICallback<LoginResult>() {
      @Override
      public void succeed(LoginResult result) {
        // The user and mobile both come from the server result; they are saved and posted before
        // the refresh so listeners see the session at once, and the refresh then fills in the
        // lists.
        mUser = result.getUser();
        mCurrentMobile = result.getMobile();
        saveCurrentMobile();
        saveActualUser();
        postUserEvent();

        refreshActualUser(null);
        if (callback != null) {
          callback.succeed(mUser);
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
  public List<? extends IReservation> getReservations() {
    return mReservations;
  }

  @Override
  public List<? extends IMobile> getMobiles() {
    return mMobiles;
  }

  /**
   * The new Mobile carries only a name and push token; further fields arrive with the server's
   * copy after login, registration or refresh.
   */
  private void initializeMobile(String mobileName, String pushToken) {
    mCurrentMobile = new Mobile();
    mCurrentMobile.setMobileName(mobileName);
    mCurrentMobile.setPushToken(pushToken);
    saveCurrentMobile();
  }

  /**
   * Only changes memory; nothing is saved or posted until the next saveCurrentMobile or event.
   */
  public void setCurrentMobile(final Mobile currentMobile) {
    mCurrentMobile = currentMobile;
  }

  @Override
  public void registerUser(IUser user, final String mobileName, final String pushToken, final ICallback<IUser> callback) {
    initializeMobile(mobileName, pushToken);
    RegisterRequest registerRequest = new RegisterRequest();
    registerRequest.setEmail(user.getEmail());
    registerRequest.setLastname(user.getLastname());
    registerRequest.setFirstname(user.getFirstname());
    registerRequest.setPassword(user.getPassword());
    registerRequest.setLanguageCode(user.getLanguageCode());

    RegisterUserOperation userOperation = new RegisterUserOperation(mProfileApiManager);
    userOperation.execute(getContext(), registerRequest, mCurrentMobile, new ICallback<User>() {
      @Override
      public void succeed(User result) {
        // The registered user becomes the connected user at once; the state the server returns
        // decides whether the posted event says PENDING_VALIDATION or CONNECTED.
        mUser = result;
        saveActualUser();
        postUserEvent();

        refreshActualUser(null);
        if (callback != null) {
          callback.succeed(mUser);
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
  public void registerUser(IUser user, final String pushToken,
      final ICallback<IUser> callback) {
    registerUser(user, Build.MODEL, pushToken, callback);
  }

  @Override
  public void registerUser(String email, String password, String firstname, String lastname,
      String languageCode, final String mobileName, final String pushToken, final ICallback<IUser> callback) {

    // The local user starts in UserState.DISABLE, but registerUser does not copy that state into
    // the request.
    IUser user = new User(null, email, password, UserState.DISABLE);
    ((User)user).setFirstname(firstname);
    ((User)user).setLanguageCode(languageCode);
    ((User)user).setLastname(lastname);

    registerUser(user, mobileName, pushToken, callback);
  }

  @Override
  public void registerUser(String email, String password, String firstname, String lastname,
                           String languageCode, final String pushToken, final ICallback<IUser> callback) {
    registerUser(email, password, firstname, lastname, languageCode, Build.MODEL, pushToken, callback);
  }

  @Override
  public void registerUserEmailSuccess(String hashcode, String secretCode, final ICallback<Void> callback) {
    EmailSuccessRequest emailRequest = new EmailSuccessRequest();
    emailRequest.setToken(secretCode);
    emailRequest.setId(hashcode);

    RegisterUserSuccessOperation emailOperation = new RegisterUserSuccessOperation(mProfileApiManager);
    emailOperation.execute(emailRequest, new ICallback<Void>() {
      @Override
      public void succeed(Void result) {
        if (callback != null) {
          callback.succeed(null);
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
  public void updateUser(String firstname, String lastname,
      final ICallback<IUser> callback) {

    try {
      // The guard's exception is caught below and delivered through callback.failed, so the caller
      // is told synchronously.
      if (isConnected() == false) {
        throw AnaErrorCode.generateAnaException(AnaErrorCode.USER_NOT_CONNECTED, "User not connected");
      }
      UpdateUserRequest userRequest = new UpdateUserRequest();
      userRequest.setFirstname(firstname);
      userRequest.setLastname(lastname);
      // The language is kept from the current user because this method takes only the names.
      userRequest.setLanguageCode(mUser.getLanguageCode());

      UpdateUserOperation operation = new UpdateUserOperation(mProfileApiManager);
      operation.execute(mUser, userRequest, new ICallback<User>() {
        @Override
        public void succeed(User result) {
          // The server's returned user replaces mUser outright, unlike refreshActualUser, which
          // merges into the existing object.
          mUser = result;
          saveActualUser();
          postUserEvent();

          if (callback != null) {
            callback.succeed(result);
          }
        }

        @Override
        public void failed(SakErrorException e) {
          if (callback != null) {
            callback.failed(e);
          }
        }
      });
    } catch (SakErrorException e) {
      if (callback != null) {
        callback.failed(e);
      }
    }
  }


  @Override
  public void deleteUser(final ICallback<Void> callback) {
    try {
      if (isConnected() == false) {
        throw AnaErrorCode.generateAnaException(AnaErrorCode.USER_NOT_CONNECTED, "User not connected");
      }

      DeleteUserOperation deleteUserOperation = new DeleteUserOperation(mProfileApiManager);
      deleteUserOperation.execute(new ICallback<Void>() {
          @Override
          public void succeed(Void result) {
              logout(null);
              if (callback != null) {
                  callback.succeed(null);
              }
          }

          @Override
          public void failed(SakErrorException e) {
              if (callback != null) {
                  callback.failed(e);
              }
          }
      });
    } catch (SakErrorException e) {
      if (callback != null) {
        callback.failed(e);
      }
    }
  }

  @Override
  public void logout(final ICallback<Void> callback) {
    try {
      if (isConnected() == false) {
        throw AnaErrorCode.generateAnaException(AnaErrorCode.USER_NOT_CONNECTED, "User already logout");
      }

      mUser = null;
      mReservations = null;
      mEmails = null;
      mMobiles = null;
      mCurrentMobile = null;

      // The list save helpers write an empty list wrapper when their field is null, so the stored
      // lists become empty rather than absent.
      saveActualUser();
      saveActualReservations();
      saveActualEmails();
      saveActualMobiles();
      saveCurrentMobile();

      postUserEvent();
      // Reservations are posted as DONE so any loading indicator driven by ReservationsEvent ends.
      postReservationsEvent(ReservationsEvent.RefreshReservationState.DONE);
      postEmailsEvent();
      postMobilesEvent();

      mProfileApiManager.removeUserToken();
      if (callback != null) {
        callback.succeed(null);
      }

    } catch (SakErrorException e) {
      if (callback != null) {
        callback.failed(e);
      }
    }
  }

  @Override
  public void sendEmailActivation(String emailToActive, final ICallback<Void> callback) {

  }

  @Override
  public void saveReservationsInLocal() {
    saveActualReservations();
    postReservationsEvent(ReservationsEvent.RefreshReservationState.DONE);
  }


  @Override
  public void postEmail(String email, final ICallback<IEmail> callback) {
    EmailRequest emailRequest = new EmailRequest();
    emailRequest.setEmail(email);

    PostEmailOperation emailOperation = new PostEmailOperation(mProfileApiManager);
    emailOperation.execute(emailRequest, new ICallback<IEmail>() {
      @Override
      public void succeed(IEmail result) {
        Email email = new Email();
        email.updateWithEmail(result);
        if (mEmails == null) {
          // Created lazily because the list is null after logout or when nothing was stored.
          mEmails = new ArrayList<Email>();
        }
        mEmails.add(email);
        saveActualEmails();
        postEmailsEvent();

        if (callback != null) {
          callback.succeed(result);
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
  public void resendConfirmation(final ICallback<Void> callback) {
    try {
      if (isConnected() == false) {
        throw AnaErrorCode.generateAnaException(AnaErrorCode.USER_NOT_CONNECTED, "User not connected");
      }

      if (mUser.getUserState() == UserState.ENABLE) {
        throw AnaErrorCode.generateAnaException(AnaErrorCode.USER_ALREADY_ENABLED, "User already enabled");
      }

      EmailRequest emailRequest = new EmailRequest();
      emailRequest.setEmail(mUser.getEmail());

      ResendConfirmationOperation emailOperation = new ResendConfirmationOperation(mProfileApiManager);
      emailOperation.execute(emailRequest, new ICallback<Void>() {
        @Override
        public void succeed(Void result) {

          if (callback != null) {
            callback.succeed(null);
          }
        }

        @Override
        public void failed(SakErrorException e) {
          if (callback != null) {
            callback.failed(e);
          }
        }
      });

    } catch (SakErrorException e) {
      if (callback != null) {
        callback.failed(e);
      }
    }
  }

  @Override
  public void postEmailConfirmation(String email, final ICallback<Void> callback) {
    try {
      if (isConnected() == false) {
        throw AnaErrorCode.generateAnaException(AnaErrorCode.USER_NOT_CONNECTED, "User not connected");
      }

      // Accepts the user's primary address or any address in mEmails.
      if (emailExist(email) == false) {
        throw AnaErrorCode.generateAnaException(AnaErrorCode.BAD_PARAMETER, "Email not exist");
      }


      EmailRequest emailRequest = new EmailRequest();
      emailRequest.setEmail(email);

      PostEmailConfirmationOperation emailOperation = new PostEmailConfirmationOperation(mProfileApiManager);
      emailOperation.execute(emailRequest, new ICallback<Void>() {
        @Override
        public void succeed(Void result) {

          if (callback != null) {
            callback.succeed(null);
          }
        }

        @Override
        public void failed(SakErrorException e) {
          if (callback != null) {
            callback.failed(e);
          }
        }
      });

    } catch (SakErrorException e) {
      if (callback != null) {
        callback.failed(e);
      }
    }
  }

  @Override
  public void postEmailSuccess(String email, String hashcode, String token, final ICallback<Void> callback) {
    EmailSuccessRequest emailRequest = new EmailSuccessRequest();
    emailRequest.setEmail(email);
    emailRequest.setToken(token);
    emailRequest.setId(hashcode);

    PostEmailSuccessOperation emailOperation = new PostEmailSuccessOperation(mProfileApiManager);
    emailOperation.execute(emailRequest, new ICallback<Void>() {
      @Override
      public void succeed(Void result) {
        if (callback != null) {
          callback.succeed(null);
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

  private boolean emailExist(String email) {
    boolean exist = (mUser != null && mUser.getEmail().equals(email));
    if (exist == false) {
      exist = (getEmail(email) != null);
    }
    return exist;
  }

  @Override
  public void deleteEmail(final String email, final ICallback<Void> callback) {
    try {
       final Email item = getEmail(email);
      if (item == null) {
        throw AnaErrorCode.generateAnaException(AnaErrorCode.BAD_PARAMETER, "Email not exist");
      }

      EmailRequest emailRequest = new EmailRequest();
      emailRequest.setEmail(email);

      DeleteEmailOperation emailOperation = new DeleteEmailOperation(mProfileApiManager);
      emailOperation.execute(emailRequest, new ICallback<Void>() {
        @Override
        public void succeed(Void result) {

          if (mEmails != null) {
            // Removes the object found before the request; if a refresh replaced mEmails in the
            // meantime, it may not be there, and the following refresh resyncs the list anyway.
            mEmails.remove(item);
            saveActualEmails();
            postEmailsEvent();
          }

          refreshActualUser(null);
          if (callback != null) {
            callback.succeed(null);
          }
        }

        @Override
        public void failed(SakErrorException e) {
          if (callback != null) {
            callback.failed(e);
          }
        }
      });

    } catch (SakErrorException e) {
      if (callback != null) {
        callback.failed(e);
      }
    }
  }

  /**
   * Linear search returning the first entry whose address equals the argument, or null when the
   * list is null or has no match.
   */
  private Email getEmail(String email) {
    if (mEmails != null) {
      for (Email current : mEmails) {
        if (current.getEmail().equals(email)) {
          return current;
        }
      }
    }
    return null;
  }

  @Override
  public List<? extends IEmail> getEmails() {
    return mEmails;
  }

  @Override
  public void refreshReservations(final ICallback<List<? extends IReservation>> callback) {

    refreshActualUser(new ICallback<Void>() {
      @Override
      public void succeed(Void result) {
        if (callback != null) {
          callback.succeed(getReservations());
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
  public void refreshUser(final ICallback<IUser> callback) {
    refreshActualUser(new ICallback<Void>() {
      @Override
      public void succeed(Void result) {
        if (callback != null) {
          callback.succeed(getConnectedUser());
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
  public IApiMobile getCurrentMobile() {
    return mCurrentMobile;
  }

  @Override
  public void updatePassword(String currentPassword, final String newPassword, final ICallback<Void> callback) {

    try {
      if (isConnected() == false) {
        throw AnaErrorCode.generateAnaException(AnaErrorCode.USER_NOT_CONNECTED, "User not connected");
      }
      UpdatePasswordRequest passwordRequest = new UpdatePasswordRequest();
      passwordRequest.setCurrentPassword(currentPassword);
      passwordRequest.setNewPassword(newPassword);

      UpdatePasswordOperation updatePasswordOperation = new UpdatePasswordOperation(mProfileApiManager);
      updatePasswordOperation.execute(mUser, passwordRequest, new ICallback<Void>() {

        @Override
        public void succeed(Void result) {
          // The stored password is updated because loadCurrentUser uses the saved email and
          // password to restore the API token at the next start.
          mUser.setPassword(newPassword);
          saveActualUser();
          postUserEvent();

          if (callback != null) {
            callback.succeed(null);
          }
        }

        @Override
        public void failed(SakErrorException e) {
          if (callback != null) {
            callback.failed(e);
          }
        }
      });
    } catch (SakErrorException e) {
      if (callback != null) {
        callback.failed(e);
      }
    }
  }


  @Override
  public void forgotPassword(String email, final ICallback<Void> callback) {
    ForgotPasswordRequest request = new ForgotPasswordRequest();
    request.setEmail(email);

    ForgotPasswordOperation forgotPasswordOperation = new ForgotPasswordOperation(mProfileApiManager);
    forgotPasswordOperation.execute(request, new ICallback<Void>() {
      @Override
      public void succeed(Void result) {
        if (callback != null) {
          callback.succeed(result);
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
  public void resetPassword(String secretCode, String hashtag, String newPassword,
      final ICallback<Void> callback) {
    ResetPasswordRequest request = new ResetPasswordRequest();
    request.setId(hashtag);
    request.setToken(secretCode);
    request.setNewPassword(newPassword);

    ResetPasswordOperation resetPasswordOperation = new ResetPasswordOperation(mProfileApiManager);
    resetPasswordOperation.execute(request, new ICallback<Void>() {
      @Override
      public void succeed(Void result) {
        if (callback != null) {
          callback.succeed(result);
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
    public void deleteMobile(String mobileId, final ICallback<Void> callback) {
    try {
      final IMobile item = getMobile(mobileId);
      if (item == null) {
        throw AnaErrorCode.generateAnaException(AnaErrorCode.BAD_PARAMETER, "Mobile not found");
      }

      DeleteMobileOperation emailOperation = new DeleteMobileOperation(mProfileApiManager);
      emailOperation.execute(item.getMobileId(), new ICallback<Void>() {
        @Override
        public void succeed(Void result) {

          // Like deleteEmail, it drops the cached object, saves, posts, and then refreshes from
          // the server.
          if (mMobiles != null) {
            mMobiles.remove(item);
            saveActualMobiles();
            postMobilesEvent();
          }

          refreshActualUser(null);
          if (callback != null) {
            callback.succeed(null);
          }
        }

        @Override
        public void failed(SakErrorException e) {
          if (callback != null) {
            callback.failed(e);
          }
        }
      });

    } catch (SakErrorException e) {
      if (callback != null) {
        callback.failed(e);
      }
    }
  }

  /**
   * Linear search by id returning the first match, or null when the list is null or has no match.
   */
  private IMobile getMobile(String mobileId) {
    if (mMobiles != null) {
      for (IMobile current : mMobiles) {
        if (current.getMobileId().equals(mobileId)) {
          return current;
        }
      }
    }
    return null;
  }

  /**
   * Lists and the current mobile are loaded only when a saved user exists; otherwise those fields
   * keep their values, and the user event is still posted so listeners receive DISCONNECTED.
   */
  private void loadCurrentUser() {
    mLogger.sV("[loadCurrentUser]");
    mUser = mPreferencesUtils.loadJson(User.class, PREF_USER);

    if (isConnected()) {
      mCurrentMobile = mCurrentMobilePreferencesUtils.loadJson(Mobile.class, PREF_CURRENT_MOBILE);

      ReservationList reservationList = mReservationPreferencesUtils.loadJson(ReservationList.class, PREF_RESERVATION);
      // A missing entry loads as null, and a list saved after logout loads as an empty wrapper.
      if (reservationList != null) {
        mReservations = reservationList.getItems();
      } else {
        mReservations = null;
      }
      postReservationsEvent(ReservationsEvent.RefreshReservationState.DONE);


      EmailList emailList = mEmailPreferencesUtils.loadJson(EmailList.class, PREF_EMAIL);
      if (emailList != null) {
        mEmails = emailList.getItems();
      } else {
        mEmails = null;
      }
      postEmailsEvent();

      MobileList mobileList = mMobilesPreferencesUtils.loadJson(MobileList.class, PREF_MOBILES);
      if (mobileList != null) {
        mMobiles = mobileList.getItems();
      } else {
        mMobiles = null;
      }
      postMobilesEvent();

      // Restores API authentication from the stored email and password so calls work without a new
      // login; the third argument is passed as null.
      mProfileApiManager.setUserToken(mUser.getEmail(), mUser.getPassword(), null);
    }
    postUserEvent();
  }

  private void saveActualUser() {
    mLogger.sV("[saveActualUser]");
    // Writes the user JSON under PREF_USER in the store built with the encryption arguments.
    mPreferencesUtils.saveJson(mUser, PREF_USER);
  }

  private void saveCurrentMobile() {
    mLogger.sV("[saveCurrentMobile]");
    mCurrentMobilePreferencesUtils.saveJson(mCurrentMobile, PREF_CURRENT_MOBILE);
  }

  private void saveActualReservations() {
    mLogger.sV("[saveActualReservations]");
    // Each item is copied into a fresh Reservation through updateWithReservation so the stored
    // JSON holds one concrete type; a null field is saved as an empty list.
    List<Reservation> toSave = new ArrayList<>();
    if (mReservations != null) {
      for (IApiReservation item : mReservations) {
        Reservation reservationToSave = new Reservation();
        reservationToSave.updateWithReservation(item);
        toSave.add(reservationToSave);
      }
    }

    mReservationPreferencesUtils.saveJson(new ReservationList(toSave), PREF_RESERVATION);
  }

  private void saveActualEmails() {
    mLogger.sV("[saveActualEmails]");
    // Copies through updateWithEmail, the same step postEmail uses to build list entries.
    List<Email> toSave = new ArrayList<>();
    if (mEmails != null) {
      for (IEmail item : mEmails) {
        Email emailToSave = new Email();
        emailToSave.updateWithEmail(item);
        toSave.add(emailToSave);
      }
    }
    mEmailPreferencesUtils.saveJson(new EmailList(toSave), PREF_EMAIL);
  }

  private void saveActualMobiles() {
    mLogger.sV("[saveActualMobiles]");
    // Copies each mobile into a concrete Mobile through updateWithMobile before writing.
    List<Mobile> toSave = new ArrayList<>();
    if (mMobiles != null) {
      for (IApiMobile item : mMobiles) {
        Mobile mobileToSave = new Mobile();
        mobileToSave.updateWithMobile(item);
        toSave.add(mobileToSave);
      }
    }
    mMobilesPreferencesUtils.saveJson(new MobileList(toSave), PREF_MOBILES);
  }

  /**
   * No user maps to DISCONNECTED, a user in DISABLE to PENDING_VALIDATION, and any other state to
   * CONNECTED.
   */
  private UserEvent.SessionState getUserState() {
    if (isConnected()) {
      if (mUser.getUserState() == UserState.DISABLE) {
        return UserEvent.SessionState.PENDING_VALIDATION;
      } else {
        return UserEvent.SessionState.CONNECTED;
      }
    }
    return UserEvent.SessionState.DISCONNECTED;
  }

  private void postUserEvent() {
    UserEvent userEvent = new UserEvent(mUser, mCurrentMobile, getUserState());
    // Sticky, so EventBus keeps the latest event of each type and a subscriber that registers
    // later receives the current session at once.
    EventBus.getDefault().postSticky(userEvent);
  }

  private void postReservationsEvent(ReservationsEvent.RefreshReservationState eventType) {
    ReservationsEvent reservationsEvent = new ReservationsEvent(mReservations, eventType);
    EventBus.getDefault().postSticky(reservationsEvent);
  }

  private void postEmailsEvent() {
    EmailEvent emailsEvent = new EmailEvent(mEmails);
    EventBus.getDefault().postSticky(emailsEvent);
  }

  private void postMobilesEvent() {
    MobilesEvent mobilesEvent = new MobilesEvent(mMobiles);
    EventBus.getDefault().postSticky(mobilesEvent);
  }

  /**
   * Posts reservations as LOADING before the request and DONE on both success and failure, so a
   * loading indicator always ends. With no user and a null callback it does nothing at all, not
   * even post events.
   */
  private void refreshActualUser(final ICallback<Void> callback) {

    mLogger.sV("[refreshActualUser]");
    if (isConnected()) {
      RefreshUserCommand refreshUserCommand = new RefreshUserCommand(mProfileApiManager);
      postReservationsEvent(ReservationsEvent.RefreshReservationState.LOADING);
      refreshUserCommand.execute(getContext(), mUser, mCurrentMobile, new IProgressCallback<RefreshUserProgress, RefreshUserProgress>() {
        @Override
        public void succeed(RefreshUserProgress result) {
          mLogger.sD("[refreshActualUser] OK");
          // Merges the server profile into the existing user object instead of replacing it, while
          // the three lists below are replaced outright.
          mUser.updateWithProfile(result.getUser());
          mReservations = result.getReservations();
          mEmails = result.getEmails();
          mMobiles = result.getMobiles();
          // The current mobile is kept unless the result carries one, so a refresh without device
          // data does not erase it.
          if (result.getCurrentMobile() != null) {
            mCurrentMobile = result.getCurrentMobile();
            saveCurrentMobile();
          }

          // Everything is saved before the events are posted, so a listener that reads the
          // preferences sees the new data.
          saveActualUser();
          saveActualReservations();
          saveActualEmails();
          saveActualMobiles();
          postUserEvent();
          postReservationsEvent(ReservationsEvent.RefreshReservationState.DONE);
          postEmailsEvent();
          postMobilesEvent();
          if (callback != null) {
            callback.succeed(null);
          }
        }

        @Override
        public void progress(float progression, RefreshUserProgress data) {
        }

        @Override
        public void failed(SakErrorException e) {
          // On failure the cached and saved data stay as they were, and only the loading state is
          // closed.
          mLogger.e("[refreshActualUser] KO : Failed to refresh user", e);
          postReservationsEvent(ReservationsEvent.RefreshReservationState.DONE);
          if (callback != null) {
            callback.failed(e);
          }
        }
      });
    } else if (callback != null) {
      callback.failed(AnaErrorCode.generateAnaException(AnaErrorCode.USER_NOT_CONNECTED, "User not connected"));
    }
  }
}
