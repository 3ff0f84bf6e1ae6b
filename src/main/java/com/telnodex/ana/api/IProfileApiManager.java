/*
 * Defines a callback-style facade over the profile REST calls. Each operation takes its request
 * object, if any, and an RxJava Subscriber that receives either the result or the error. Each
 * operation returns the Subscription, so the caller can unsubscribe to stop receiving that result.
 * The operations mirror the profile service endpoints, with the key-status call named
 * postStatusKey and the user fetch typed as IUser instead of the raw response. Token values are
 * passed in through setUserToken and dropped through removeUserToken.
 */
package com.telnodex.ana.api;

import com.telnodex.ana.model.IUser;
import com.telnodex.ana.model.impl.ApiMobileJson;
import com.telnodex.ana.model.impl.EmailJson;
import com.telnodex.ana.model.impl.EmailRequest;
import com.telnodex.ana.model.impl.EmailSuccessRequest;
import com.telnodex.ana.model.impl.EndpointJson;
import com.telnodex.ana.model.impl.EndpointRequest;
import com.telnodex.ana.model.impl.EndpointSuccessResponse;
import com.telnodex.ana.model.impl.ForgotPasswordRequest;
import com.telnodex.ana.model.impl.GenericResponse;
import com.telnodex.ana.model.impl.GuestJson;
import com.telnodex.ana.model.impl.GuestRequest;
import com.telnodex.ana.model.impl.KeyRequest;
import com.telnodex.ana.model.impl.KeyResponse;
import com.telnodex.ana.model.impl.KeyStatusRequest;
import com.telnodex.ana.model.impl.LoginRequest;
import com.telnodex.ana.model.impl.RegisterRequest;
import com.telnodex.ana.model.impl.RegisterResponse;
import com.telnodex.ana.model.impl.ReservationJson;
import com.telnodex.ana.model.impl.ResetPasswordRequest;
import com.telnodex.ana.model.impl.UpdatePasswordRequest;
import com.telnodex.ana.model.impl.UpdateUserRequest;
import com.telnodex.ana.model.impl.UserResponse;
import com.telnodex.commons.exception.SakErrorException;

import java.util.List;

import rx.Subscriber;
import rx.Subscription;

public interface IProfileApiManager {

    /**
     * Because of the checked SakErrorException, a caller has to handle a failure thrown before any
     * Subscription is returned, separately from errors delivered to the subscriber's onError.
     */
    Subscription registerUser(RegisterRequest registerRequest, Subscriber<RegisterResponse> subscriber) throws SakErrorException;

    Subscription registerConfirm(EmailRequest registerConfirmRequest, Subscriber<Void> subscriber) throws SakErrorException;

    Subscription registerSuccess(EmailSuccessRequest registerSuccessRequest, Subscriber<Void> subscriber) throws SakErrorException;

    Subscription loginUser(LoginRequest loginRequest, Subscriber<String> subscriber) throws SakErrorException;

    Subscription resetPassword(ResetPasswordRequest resetPasswordRequest, Subscriber<Void> subscriber) throws SakErrorException;

    Subscription forgotPassword(ForgotPasswordRequest forgotPasswordRequest, Subscriber<GenericResponse> subscriber) throws SakErrorException;

    /**
     * Delivers the profile as IUser, not as the UserResponse that updateUser yields, so callers of
     * these two operations receive different types.
     */
    Subscription getProfile(Subscriber<IUser> subscriber) throws SakErrorException;

    Subscription updateUser(UpdateUserRequest updateUserRequest, Subscriber<UserResponse> subscriber) throws SakErrorException;

    Subscription updatePassword(UpdatePasswordRequest updatePasswordRequest, Subscriber<Void> subscriber) throws SakErrorException;

    /**
     * Like getEmails, getMobiles and getReservations, this takes only the subscriber and declares
     * no checked exception.
     */
    Subscription deleteUser(Subscriber<Void> subscriber);

    Subscription getEmails(Subscriber<List<EmailJson>> subscriber);

    Subscription postEmail(EmailRequest emailRequest, Subscriber<EmailJson> subscriber) throws SakErrorException;

    Subscription deleteEmail(EmailRequest emailRequest, Subscriber<GenericResponse> subscriber) throws SakErrorException;

    Subscription postEmailConfirmation(EmailRequest emailConfirm, Subscriber<Void> subscriber) throws SakErrorException;

    Subscription postEmailSuccess(EmailSuccessRequest emailSuccess, Subscriber<Void> subscriber) throws SakErrorException;

    Subscription getMobiles(Subscriber<List<ApiMobileJson>> subscriber);

    Subscription deleteMobile(String mobileId, Subscriber<Void> subscriber) throws SakErrorException;

    Subscription getReservations(Subscriber<List<ReservationJson>> subscriber);

    Subscription postEndpoint(EndpointRequest endpointRequest, Subscriber<EndpointJson> subscriber) throws SakErrorException;

    Subscription postEndpointSuccess(EndpointRequest endpointSuccess, Subscriber<EndpointSuccessResponse> subscriber) throws SakErrorException;

    Subscription postKey(KeyRequest keyRequest, Subscriber<KeyResponse> subscriber) throws SakErrorException;

    Subscription postStatusKey(KeyStatusRequest updateKeyState, Subscriber<GenericResponse> subscriber)throws SakErrorException;

    Subscription putGuest(GuestRequest guestRequest, Subscriber<GuestJson> subscriber) throws SakErrorException;

    /**
     * Accepts the access token, the token type and the refresh token as three separate strings,
     * and removeUserToken below is the no-argument counterpart.
     */
    void setUserToken(String accessToken, String tokenType, String refreshToken);

    void removeUserToken();
}
