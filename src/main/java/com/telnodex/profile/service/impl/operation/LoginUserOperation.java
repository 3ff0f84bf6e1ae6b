/*
 * Logs a user in through a chain of three asynchronous API calls and returns the user and its
 * registered mobile in a LoginResult. execute stores the request, the caller's Mobile and a fresh
 * result, and refuses to run when the shared profile helper already reports a connected user,
 * unless forced. Step 1 obtains an access token, step 2 fetches the profile into a new User, and
 * step 3 registers this device as a guest and picks the matching mobile from the reply. Each step
 * starts the next from its onNext, and every reported failure goes through failed, which turns
 * EMAIL_NOT_CONFIRMED into a success.
 */
package com.telnodex.profile.service.impl.operation;

import android.content.Context;
import android.os.Build;

import com.telnodex.ana.api.IProfileApiManager;
import com.telnodex.ana.exception.AnaErrorCode;
import com.telnodex.ana.model.IApiMobile;
import com.telnodex.ana.model.IUser;
import com.telnodex.ana.model.enums.UserState;
import com.telnodex.ana.model.impl.GuestJson;
import com.telnodex.ana.model.impl.GuestRequest;
import com.telnodex.ana.model.impl.LoginRequest;
import com.telnodex.commons.exception.SakErrorException;
import com.telnodex.commons.service.ICallback;
import com.telnodex.commons.utils.StringUtils;
import com.telnodex.profile.model.impl.LoginResult;
import com.telnodex.profile.model.impl.Mobile;
import com.telnodex.profile.model.impl.User;
import com.telnodex.profile.service.StandardProfile;

import rx.Subscriber;

public class LoginUserOperation extends ProfileOperation {
    private IProfileApiManager mProfileApiManager;
    private LoginRequest mRequest;
    private Mobile mCurrentMobile;
    /**
     * Filled in as the steps run: the user after step 2 and the mobile after step 3. Step 3 also
     * reads the user id back from it.
     */
    private LoginResult mResult;

    public LoginUserOperation(IProfileApiManager profileApiManager) {
        mProfileApiManager = profileApiManager;
    }

    public void execute(Context context, LoginRequest request, Mobile mobile, final ICallback<LoginResult> callback) {
        execute(context, request, mobile, false, callback);
    }

    /**
     * A force value of true skips the already-connected check; the public overload always passes
     * false.
     */
    void execute(Context context, LoginRequest request, Mobile mobile, boolean force, final ICallback<LoginResult> callback) {
        try {
            mRequest = request;
            mCurrentMobile = mobile;
            mResult = new LoginResult();

            // Check if user is already login
            if (!force && StandardProfile.getInstance().isConnected()) {
                // The thrown exception is caught just below and passed to failed, so the callback
                // receives USER_ALREADY_LOGGED instead of an exception escaping execute.
                throw AnaErrorCode.generateAnaException(AnaErrorCode.USER_ALREADY_LOGGED,
                        "User already connected");
            }

            step1_login(context, request, callback);
        } catch (SakErrorException exception) {
            failed(exception, callback);
        }
    }

    private void step1_login(final Context context, final LoginRequest request, final ICallback<LoginResult> callback) {
        try {
            mProfileApiManager.loginUser(request, new Subscriber<String>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    failed(AnaErrorCode.convert("Failed to login", e), callback);
                }

                @Override
                public void onNext(String accessToken) {
                    // getProfile is called with only a subscriber, so the credentials and the new
                    // token are handed to the API manager here, before step 2 starts.
                    mProfileApiManager.setUserToken(request.getEmail(), request.getPassword(), accessToken);
                    // The user is created with a null id and ENABLE state. Step 3 reads getUserId
                    // only after step 2 has passed the fetched profile to updateWithProfile.
                    User user = new User(null, request.getEmail(), request.getPassword(), UserState.ENABLE);
                    step2_getProfile(context, user, callback);
                }
            });
        } catch (SakErrorException e) {
            failed(e, callback);
        }
    }

    private void step2_getProfile(final Context context, final User user, final ICallback<LoginResult> callback) {
        try {
            mProfileApiManager.getProfile(new Subscriber<IUser>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    failed(AnaErrorCode.convert("Failed to get profile", e), callback);
                }

                @Override
                public void onNext(IUser userJson) {
                    user.updateWithProfile(userJson);
                    mResult.setUser(user);
                    step3_registerGuest(context, user, callback);
                }
            });
        } catch (SakErrorException e) {
            failed(e, callback);
        }
    }

    private void step3_registerGuest(final Context context, User user, final ICallback<LoginResult> callback) {
        try {
            // The device id is built from the context, the package name and the user id. onNext
            // below recomputes it the same way for the same user and uses it to find this device
            // among the returned mobiles.
            String deviceId = StringUtils.getAppIdentifier(context, context.getPackageName(), user.getUserId());
            GuestRequest request = new GuestRequest();
            request.setDeviceId(deviceId);
            request.setMobileName(mCurrentMobile.getMobileName());
            // The OS version is the API level with an ANDROID_ prefix, for example ANDROID_29 on
            // API level 29.
            request.setOsVersion("ANDROID_" + Build.VERSION.SDK_INT);
            request.setDeviceModel(Build.MODEL);
            request.setDeviceManufacturer(Build.MANUFACTURER);
            request.setPushToken(mCurrentMobile.getPushToken());

            mProfileApiManager.putGuest(request, new Subscriber<GuestJson>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    failed(AnaErrorCode.convert("Failed to initialize guest", e), callback);
                }

                @Override
                public void onNext(GuestJson guestJson) {
                    try {
                        String deviceId = StringUtils.getAppIdentifier(context, context.getPackageName(), mResult.getUser().getUserId());

                        // Get current mobile profile to retrieve mobile Id
                        Mobile currentMobile = null;
                        // A null mobile list is treated like a list with no match. If several
                        // entries share the device id, the last one wins, because the loop does
                        // not stop at the first match.
                        if (null != guestJson.getMobiles()) {
                            for (IApiMobile mobile : guestJson.getMobiles()) {
                                if (deviceId.equals(mobile.getDeviceId())) {
                                    currentMobile = new Mobile();
                                    currentMobile.updateWithMobile(mobile);
                                }
                            }
                        }

                        // When no returned mobile matches this device, the login fails with
                        // INTERNAL_ERROR through the catch below, even though the token and
                        // profile were already obtained.
                        if (null == currentMobile) {
                            throw AnaErrorCode.generateAnaException(AnaErrorCode.INTERNAL_ERROR,
                                    "Mobile not initialized");
                        }

                        mResult.setMobile(currentMobile);
                        success(mResult, callback);
                    } catch (SakErrorException e) {
                        failed(e, callback);
                    }
                }
            });
        } catch (SakErrorException e) {
            failed(e, callback);
        }
    }

    private void success(LoginResult pResult, ICallback<LoginResult> pCallback) {
        if (null != pCallback) {
            pCallback.succeed(mResult);
        }
    }

    private void failed(SakErrorException pException, ICallback<LoginResult> pCallback) {
        // EMAIL_NOT_CONFIRMED counts as success. The callback gets a DISABLE user with no id,
        // built from the request credentials, and the mobile it was given (not registered yet),
        // which the login after the confirmation registers; callers must check the user state.
        // mRequest and mResult are set before any step can fail.
        if (pException.getErrorCode() == AnaErrorCode.EMAIL_NOT_CONFIRMED.getCode()) {
            User user = new User(null, mRequest.getEmail() ,mRequest.getPassword(), UserState.DISABLE);
            mResult.setUser(user);
            mResult.setMobile(mCurrentMobile);
            success(mResult, pCallback);
        } else {
            // With a null callback the failure is dropped silently.
            if (null != pCallback) {
                pCallback.failed(pException);
            }
        }
    }
}
