/*
 * Declares the profile service the app calls: starting and stopping the helper with a Context,
 * settings and a callback, reading the connected user, the current mobile and lists of
 * reservations, emails and mobiles, and account actions such as login, registration, email and
 * mobile management, password changes, logout and account deletion. The getters return their value
 * directly, while the account actions return void and deliver their outcome through an ICallback.
 * StandardProfile.getInstance hands out the shared implementation, and LoginUserOperation reads
 * its connection state before logging in.
 */
package com.telnodex.profile.service;

import android.content.Context;

import com.telnodex.ana.model.IApiMobile;
import com.telnodex.ana.model.IEmail;
import com.telnodex.ana.model.IUser;
import com.telnodex.commons.service.ICallback;
import com.telnodex.commons.utils.ISettings;
import com.telnodex.profile.model.impl.IMobile;
import com.telnodex.profile.model.impl.IReservation;

import java.util.List;

public interface IProfileHelper {
    boolean isStarted();
    void enableProfileHelper(Context context, ISettings pAnaSettings, ICallback<Void> pCallback);
    void disableProfileHelper();

    /**
     * LoginUserOperation calls this on the StandardProfile instance and, unless forced, fails a
     * login with USER_ALREADY_LOGGED when it returns true.
     */
    boolean isConnected();

    IUser getConnectedUser();
    IApiMobile getCurrentMobile();

    void saveReservationsInLocal();
    void refreshReservations(ICallback<List<? extends IReservation>> callback);
    void refreshUser(ICallback<IUser> callback);

    List<? extends IReservation> getReservations();
    List<? extends IReservation> getLocalReservations();
    List<? extends IEmail> getEmails();
    List<? extends IMobile> getMobiles();

    void connectUser(String email, String password, String mobileName, ICallback<IUser> callback);

    /**
     * Takes the same arguments as the overload above, plus a push token.
     */
    void connectUser(String email, String password, String mobileName, String pushToken, ICallback<IUser> callback);

    void deleteEmail(String email, ICallback<Void> callback);

    void updatePassword(String oldPassword, String newPassword, ICallback<Void> callback);

    /**
     * Forgot user password
     */
    void forgotPassword(String email, ICallback<Void> callback);

    /**
     * Register user using user informations
     */
    void registerUser(IUser user, String password, ICallback<IUser> pCallback);

    /**
     * Register user using user informations
     */
    void registerUser(IUser user, String password, String mobileId, ICallback<IUser> pCallback);

    /**
     * Register user using user informations
     */
    void registerUser(String civility, String firstName, String lastName, String email, String password,
                      String phoneNumber, String mobileId, ICallback<IUser> pCallback);

    /**
     * Register user using user informations
     */
    void registerUser(String civility, String firstName, String lastName, String email, String password,
                      String phoneNumber, ICallback<IUser> pCallback);

    void deleteMobile(String mobileId, ICallback<Void> callback);

    void postEmail(String email, ICallback<IEmail> callback);

    void postEmailConfirmation(String email, ICallback<Void> callback);

    void postEmailSuccess(String userId, String token, String language, ICallback<Void> callback);

    /**
     * Log out the user
     */
    void logout(ICallback<Void> callback);

    void updateUser(String phoneCountry, String phoneNumber, ICallback<IUser> callback);

    void deleteUser(ICallback<Void> callback);

    void sendEmailActivation(String email, ICallback<Void> pCallback);

    void resendConfirmation(ICallback<Void> callback);

    void registerUserEmailSuccess(String userId, String token, ICallback<Void> callback);

    void resetPassword(String userId, String token, String newPassword, ICallback<Void> callback);
}
