/*
 * Declares the REST endpoints of the profile service for Retrofit, which generates the
 * implementation at runtime and resolves each relative path against the base URL it was built
 * with. The calls cover registration, login and password flows, the user record, linked emails,
 * mobile devices, reservations, and mobile-key endpoint and key requests. Most methods return an
 * RxJava Observable, so no request is sent until something subscribes, and the Void observables
 * carry no response body. Objects marked @Body are serialized by the converter configured on the
 * Retrofit instance, so the field names in the model classes decide the JSON that is sent.
 */
package com.telnodex.ana.api;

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

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

import rx.Observable;

public interface IProfileApi {
    @POST("register")
    Observable<RegisterResponse> register(@Body RegisterRequest registerRequest);

    @POST("register/confirm")
    Observable<Void> registerConfirm(@Body EmailRequest registerConfirmtRequest);

    @POST("register/success")
    Observable<Void> registerSuccess(@Body EmailSuccessRequest registerSuccessRequest);

    @POST("login")
    Observable<String> login(@Body LoginRequest loginRequest);

    /**
     * Targets the same login path as the method above but returns a Retrofit Call with an explicit
     * Authorization header, so it can be executed or enqueued directly outside an Rx chain.
     */
    @POST("login")
    Call<String> getAccessToken(@Body LoginRequest loginRequest, @Header("Authorization") String token);

    @POST("pwd/reset")
    Observable<Void> resetPassword(@Body ResetPasswordRequest resetPasswordRequest);

    @POST("pwd/reset/email")
    Observable<GenericResponse> forgotPassword(@Body ForgotPasswordRequest forgotPasswordRequest);

    @GET("user")
    Observable<UserResponse> getUser();

    @PUT("user")
    Observable<UserResponse> putUser(@Body UpdateUserRequest updateUserRequest);

    @PUT("user/pwd")
    Observable<Void> putPassword(@Body UpdatePasswordRequest updatePasswordRequest);

    @DELETE("user")
    Observable<Void> deleteUser();

    @GET("emails")
    Observable<List<EmailJson>> getEmails();

    @POST("emails")
    Observable<EmailJson> postEmail(@Body EmailRequest emailRequest);

    @HTTP(method = "DELETE", path = "emails", hasBody = true)
    Observable<GenericResponse> deleteEmail(@Body EmailRequest emailRequest);

    @POST("emails/confirm")
    Observable<Void> postEmailConfirmation(@Body EmailRequest emailConfirmationRequest);

    @POST("emails/success")
    Observable<Void> postEmailSuccess(@Body EmailSuccessRequest emailSuccessRequest);

    @GET("mk/devices")
    Observable<List<ApiMobileJson>> getMobiles();

    /**
     * Retrofit substitutes the id into the {mobileId} segment and URL-encodes it, so an id
     * containing a slash becomes one encoded segment rather than a nested path.
     */
    @DELETE("mk/devices/{mobileId}")
    Observable<Void> deleteMobile(@Path("mobileId") String id);

    @GET("reservations")
    Observable<List<ReservationJson>> getReservations();

    @POST("mk/endpoint")
    Observable<EndpointJson> postEndpoint(@Body EndpointRequest endpointRequest);

    @POST("mk/endpoint/success")
    Observable<EndpointSuccessResponse> postEndpointSuccess(@Body EndpointRequest endpointSuccess);

    @POST("mk/request")
    Observable<KeyResponse> postKey(@Body KeyRequest keyRequest);

    @POST("mk/request/success")
    Observable<GenericResponse> postKeyStatusDelivered(@Body KeyStatusRequest updateKeyState);

    @PUT("mk/account")
    Observable<GuestJson> putGuest(@Body GuestRequest guestRequest);

}
