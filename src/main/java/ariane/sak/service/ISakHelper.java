/*
 * Declares the public surface of the key helper: enabling and disabling it, starting and stopping
 * key use, requesting keys for a reservation, and managing the user account, emails, mobiles and
 * reservations. Actions report their results through asynchronous callbacks. The getters in the
 * data section return values directly without a callback, and isStarted and isConnected report
 * status.
 */
package ariane.sak.service;

import android.content.Context;

import ariane.keyhelper.event.ScanKeyEvent;

import com.telnodex.ana.model.IApiMobile;
import com.telnodex.ana.model.IApiReservation;
import com.telnodex.ana.model.IEmail;
import com.telnodex.ana.model.IKey;
import com.telnodex.ana.model.IUser;
import com.telnodex.commons.service.ICallback;
import com.telnodex.commons.service.IProgressCallback;
import com.telnodex.commons.utils.ISettings;
import com.telnodex.profile.model.impl.IReservation;

import java.util.List;

public interface ISakHelper
{

        void enableHelper(Context pContext, ISettings pSettings, ICallback<Void> pCallback);

        void disableHelper();

        /* ================= BEHAVIORS ================= */
        boolean isStarted();

        /**
         * The two startKey overloads take either a reservation object or its id; progress arrives
         * as ScanKeyEvent, and completion carries no value.
         */
        void startKey(Context pContext, IReservation pReservation, IProgressCallback<Void, ScanKeyEvent> pCallback);

        void startKey(Context pContext, String pReservationId, final IProgressCallback<Void, ScanKeyEvent> pCallback);

        void stopKey();

        /**
         * The requestKey overloads take an API reservation or a reservation id and deliver an IKey
         * through a plain ICallback, not a progress callback.
         */
        void requestKey(Context pContext, IApiReservation pReservation, final ICallback<IKey> pCallback);

        void requestKey(Context pContext, String pReservationId, final ICallback<IKey> pCallback);

        /**
         * The registerUser overloads take either an IUser or separate name, email, country and
         * language fields, each optionally with a secondary email. All of them deliver the
         * registered IUser.
         */
        void registerUser(final IUser pUser, final String pPassword, final ICallback<IUser> pCallback);

        void registerUser(final IUser pUser, final String pPassword, final String pSecondaryEmail, final ICallback<IUser> pCallback);

        void registerUser(final String pFirstName, final String pLastName, final String pEmail, final String pPassword, final String pCountry, final String pLanguage, final ICallback<IUser> pCallback);

        void registerUser(final String pFirstName, final String pLastName, final String pEmail, final String pPassword, final String pCountry, final String pLanguage,
                          final String pSecondaryEmail, final ICallback<IUser> pCallback);

        /**
         * Both connectUser overloads need a device id, and one also takes a secondary email.
         */
        void connectUser(final String pEmail, final String pPassword, final String pDeviceId, final ICallback<IUser> pCallback);

        void connectUser(final String pEmail, final String pPassword, final String pDeviceId, final String pSecondaryEmail, final ICallback<IUser> pCallback);

        void logout(final ICallback<Void> pCallback);

        void updatePassword(final String pPassword, final String pNewPassword, final ICallback<Void> pCallback);

        void forgotPassword(final String pEmail, final ICallback<Void> pCallback);

        /**
         * Takes a secret together with the email and new password, where updatePassword takes the
         * current password instead.
         */
        void resetPassword(final String pSecret, final String pEmail, final String pNewPassword, final ICallback<Void> pCallback);

        void resendConfirmation(final ICallback<Void> pCallback);

        void registerEmailSuccess(final String pEmail, final String pCode, final ICallback<Void> pCallback);

        void updateUser(final String pFirstName, final String pLastName, final ICallback<IUser> pCallback);

        void postEmailConfirmation(final String pEmail, final ICallback<Void> pCallback);

        void postEmailSuccess(final String pEmail, final String pCode, final String pDeviceId, final ICallback<Void> pCallback);

        void postEmail(final String pEmail, final ICallback<IEmail> pCallback);

        void deleteEmail(final String pEmail, final ICallback<Void> pCallback);

        void refreshUser(final ICallback<IUser> pCallback);

        /**
         * Reservations come back as a list of IReservation, the same type getReservations returns.
         */
        void refreshReservations(final ICallback<List<? extends IReservation>> pCallback);
        
        void deleteMobile(String pMobileId, ICallback<Void> pCallback);

        void deleteUser(ICallback<Void> pCallback);

        /* ================= DATA ================= */
        IUser getConnectedUser();

        IApiMobile getCurrentMobile();

        List<? extends IEmail> getEmails();

        List<? extends IApiMobile> getMobiles();

        List<? extends IReservation> getReservations();

        int getNbKeys();

        boolean isConnected();

}
