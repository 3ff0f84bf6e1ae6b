/*
 * Wraps a Retrofit-generated profile service client with argument checks and RxJava thread
 * scheduling, and builds the HTTP pipeline that adds authentication headers to each request. The
 * constructor builds the client once and records the given security object as the API token
 * service. setUserToken and removeUserToken swap a user token service in and out, and
 * getSecurityApi prefers that user service, so the headers come from whichever service is current
 * when each request runs. Each public call checks its required fields first, throwing
 * BAD_PARAMETER on the calling thread before any network work. It then subscribes the caller's
 * subscriber, running the work on io threads and delivering results on the Android main thread.
 */
package com.telnodex.ana.api.impl;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.telnodex.ana.api.IProfileApi;
import com.telnodex.ana.api.IProfileApiManager;
import com.telnodex.ana.exception.AnaErrorCode;
import com.telnodex.ana.exception.OfflineException;
import com.telnodex.ana.intern.PersistentCookie;
import com.telnodex.ana.intern.oauth2.Exception.OAuthException;
import com.telnodex.ana.intern.oauth2.UserSecurityApi;
import com.telnodex.ana.model.IUser;
import com.telnodex.ana.model.adapter.MobileKeySettingsAdapter;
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
import com.telnodex.ana.model.impl.MobileKeySettingsJson;
import com.telnodex.ana.model.impl.RegisterRequest;
import com.telnodex.ana.model.impl.RegisterResponse;
import com.telnodex.ana.model.impl.ReservationJson;
import com.telnodex.ana.model.impl.ResetPasswordRequest;
import com.telnodex.ana.model.impl.UpdatePasswordRequest;
import com.telnodex.ana.model.impl.UpdateUserRequest;
import com.telnodex.ana.model.impl.UserResponse;
import com.telnodex.ana.security.ISecurityApi;
import com.telnodex.ana.security.SecurityFactory;
import com.telnodex.commons.exception.SakErrorException;
import com.telnodex.commons.logger.LoggerHelper;
import com.telnodex.commons.utils.StringUtils;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Every public method delegates to the single mProfileApi proxy, so all calls share one OkHttp
 * client, its interceptors and its cookie jar.
 */
public class ProfileApiManager implements IProfileApiManager {
    private final static String TAG = "ProfileApiManager";
    private static final LoggerHelper mLogger = new LoggerHelper(TAG, false);

    /**
     * Kept so setUserToken can build a user security object for the same server; Retrofit receives
     * the URL separately in the constructor.
     */
    private final String mApiUrl;
    /**
     * Created once in the constructor and never replaced; later token changes reach it only
     * through the interceptor's call to getSecurityApi.
     */
    private IProfileApi mProfileApi;
    /**
     * May be null, in which case isConnected always reports true and the offline check never
     * blocks a request.
     */
    private ConnectivityManager mConnectivityManager;


    /**
     * Read again at every interception, so setting or removing a user token affects the next
     * request without rebuilding the client. Returns null when both services are null, and the
     * interceptor then sends the request without session headers.
     */
    private ISecurityApi getSecurityApi() {
        if(mUserTokenService != null)
            return mUserTokenService;
        return mApiTokenService;
    }

    /**
     * Defaults to true without a manager. With one, it is false when there is no active network or
     * the active one is neither connected nor connecting.
     */
    protected boolean isConnected() {
        boolean connected = true;
        if (mConnectivityManager != null) {
            NetworkInfo activeNetwork = mConnectivityManager.getActiveNetworkInfo();
            connected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        }
        return connected;
    }

    /**
     * Besides building the client, this assigns mApiTokenService as a side effect, which the
     * constructor relies on. Interceptors run in the order they are added, so the offline check
     * runs before any token work.
     */
    private <T> T getSimpleClient(final Class<T> serviceClass, final String apiUrl, final ISecurityApi tokenService) {
        mLogger.sD("[getSimpleClient] running", serviceClass, apiUrl);
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.cookieJar(new PersistentCookie());

        // Must be set before setTokenService is first called, because that method hands this value
        // to each user security object.
        this.mApiTokenService = tokenService;
        // 60000 ms is a 60 second read timeout; connect and write timeouts keep OkHttp's defaults.
        httpClient.readTimeout(60000L, TimeUnit.MILLISECONDS);

        // Throwing here stops the request before headers are computed or tokens are requested, and
        // the exception surfaces as a failure of the call instead of a network attempt.
        httpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                if (!isConnected()) {
                    throw new OfflineException();
                }
                Request.Builder requestBuilder = chain.request().newBuilder();
                return chain.proceed(requestBuilder.build());
            }
        });

        httpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();
                Request.Builder requestBuilder = original.newBuilder()
                        .header("Content-Type", "application/json");

                // A label used only in the Crashlytics failure report: "USER" when the current
                // service is a UserSecurityApi, otherwise "API".
                String securityType = "API";
                Response response;

                if (getSecurityApi() != null) {
                    try {

                        if(getSecurityApi() instanceof UserSecurityApi) {
                            securityType = "USER";
                        }

                        // Null here means no header source has been chosen yet; the fallback below
                        // then uses the current service.
                        Map<String, String> sessionMap = null;

                        // Success callbacks are authenticated with the API token rather than the user token
                        if(original != null && original.url() != null && original.url().query() != null &&
                                (original.url().query().contains("register/success") ||
                                original.url().query().contains("emails/success"))) {
                            // The match uses contains on the URL's query string. If the API token
                            // service is null or returns no headers, the current service's headers
                            // are used instead. Example: with a user token set, a request whose
                            // query contains "emails/success" is sent with the API token's
                            // headers.
                            if(mApiTokenService != null)
                                sessionMap = mApiTokenService.getSessionHeaders();
                        }

                        if(sessionMap == null) {
                            sessionMap = getSecurityApi().getSessionHeaders();
                        }

                        // Each key overwrites any header of the same name set earlier, including
                        // Content-Type if the session map supplies one.
                        if(sessionMap != null) {
                            for(String key : sessionMap.keySet()) {
                                requestBuilder.header(key, sessionMap.get(key));
                            }
                        }

                    } catch (OAuthException e) {
                        // On a token failure no network call is made. A response is built from the
                        // exception's code and message, with no body, and Retrofit then handles it
                        // like a server reply with that status code. OkHttp refuses to build a
                        // response with a negative code.
                        mLogger.e("[ArianeApi] intercept: error: " + e.getMessage(), e);
                        Crashlytics.logException(e);
                        return new Response.Builder().code(e.getCode()).request(chain.request())
                                .protocol(Protocol.HTTP_1_1).message(String.valueOf(e.getMessage())).build();
                    }
                }

                Request request = requestBuilder.method(original.method(), original.body()).build();
                response = chain.proceed(request);

                // Logs every completed response, successful or not, with the base URL rather than
                // the full request URL.
                mLogger.sD("[getSimpleClient] response : " + apiUrl + ": code " + response.code());

                // Anything outside 200–299 is reported, but the response is still returned
                // unchanged, so the subscriber still receives the failure.
                if (!response.isSuccessful()) {
                    int code = response.code();

                    // The network response's code is preferred when one exists; it is absent for
                    // responses served only from cache. The report's text carries this code, while
                    // the exception's code argument always uses the final response.code().
                    if(response.networkResponse() != null)
                        code = response.networkResponse().code();

                    // The message is appended straight after the code. For example, code 404 with
                    // message "Not Found" reads "ERROR : 404Not Found".
                    Crashlytics.logException(new SakErrorException("URL : " + response.request().url().toString() +
                            "\n SECURITY TYPE : " + securityType +
                            "\n ERROR : " + code +
                            (response.message()), response.code(), " Request failed"));
                }

                return response;
            }
        });

        OkHttpClient client = httpClient.build();

        // Calls subscribe on the io scheduler by default; the public methods also apply
        // subscribeOn(io) themselves.
        RxJavaCallAdapterFactory rxAdapter = RxJavaCallAdapterFactory
                .createWithScheduler(Schedulers.io());

        GsonBuilder gsonBuilder = new GsonBuilder();
        // The pattern has no zone, so dates are read and written in the device's default time
        // zone.
        gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        // Only fields marked @Expose are serialized or read back; a model field without it is
        // silently dropped in both directions.
        gsonBuilder.excludeFieldsWithoutExposeAnnotation();
        // MobileKeySettingsJson is parsed by its own adapter instead of Gson's reflection.
        gsonBuilder.registerTypeAdapter(MobileKeySettingsJson.class, new MobileKeySettingsAdapter());
        Gson gson = gsonBuilder.create();

        // Converter order matters. Scalars comes first, so String and primitive bodies, such as
        // loginUser's String result, are taken as plain text, and every other type falls through
        // to Gson.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(apiUrl)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(rxAdapter)
                .client(client)
                .build();

        return retrofit.create(serviceClass);
    }

    /**
     * Set by getSimpleClient from the constructor argument. It signs the success callbacks and
     * serves as the fallback when no user token is set.
     */
    private ISecurityApi mApiTokenService;
    /**
     * Null until setTokenService receives a non-null user service; removeUserToken sets it back to
     * null.
     */
    private ISecurityApi mUserTokenService;

    /**
     * The user service receives the API token service before it becomes current, so it already
     * holds that link when the interceptor first uses it. Passing null only clears the field.
     */
    public void setTokenService(UserSecurityApi mTokenService) {

        if(mTokenService != null)
            mTokenService.setApiTokenService(this.mApiTokenService);

        this.mUserTokenService = mTokenService;
    }

    @Override
    public void setUserToken(String email, String password, String accessToken) {
        SecurityFactory securityFactory = new SecurityFactory();
        // The cast assumes the factory returns a UserSecurityApi; any other type causes a
        // ClassCastException here.
        UserSecurityApi userSecurityApi = (UserSecurityApi)securityFactory.generateUserSecurity(this.mApiUrl, email, password, accessToken);
        this.setTokenService(userSecurityApi);
    }

    @Override
    public void removeUserToken() {
        // After this, getSecurityApi falls back to the API token service for the next request.
        this.setTokenService(null);
    }

    /**
     * mApiUrl is assigned before the blank check, but a blank URL throws before any client is
     * built, so no instance exists with a missing proxy.
     */
    public ProfileApiManager(final String apiUrl, final ISecurityApi securityApi, final ConnectivityManager connectivityManager) throws SakErrorException {
        mLogger.sD("[PaymentApi] running", apiUrl);
        this.mApiUrl = apiUrl;
        this.mConnectivityManager = connectivityManager;

        if(StringUtils.isBlank(apiUrl)) {
            throw AnaErrorCode
                    .generateAnaException(AnaErrorCode.BAD_PARAMETER, "apiUrl is required");
        }

        // Builds the proxy and records securityApi as the API token service through
        // getSimpleClient.
        mProfileApi = getSimpleClient(IProfileApi.class, apiUrl, securityApi);

    }

    /**
     * The five fields are checked in order and the first blank one throws, so the error names only
     * that field. Example: a request with empty first and last names fails with "Firstname on
     * request is required".
     */
    @Override
    public Subscription registerUser(RegisterRequest request, Subscriber<RegisterResponse> subscriber) throws SakErrorException {

        if(request == null) {
            throw AnaErrorCode
                    .generateAnaException(AnaErrorCode.BAD_PARAMETER, "Request is required");
        }

        if(StringUtils.isBlank(request.getFirstname())) {
            throw AnaErrorCode.generateAnaException(AnaErrorCode.BAD_PARAMETER, "Firstname on request is required");
        }

        if(StringUtils.isBlank(request.getLastname())) {
            throw AnaErrorCode.generateAnaException(AnaErrorCode.BAD_PARAMETER, "Lastname on request is required");
        }

        if(StringUtils.isBlank(request.getEmail())) {
            throw AnaErrorCode.generateAnaException(AnaErrorCode.BAD_PARAMETER, "Email on request is required");
        }

        if(StringUtils.isBlank(request.getPassword())) {
            throw AnaErrorCode.generateAnaException(AnaErrorCode.BAD_PARAMETER, "Password on request is required");
        }

        if(StringUtils.isBlank(request.getLanguageCode())) {
            throw AnaErrorCode.generateAnaException(AnaErrorCode.BAD_PARAMETER, "Language code on request is required");
        }

        // subscribeOn(io) keeps the call off the caller's thread, and observeOn(mainThread) runs
        // the subscriber's callbacks on the Android main thread. The returned Subscription can be
        // used to unsubscribe.
        return this.mProfileApi.register(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Returns the raw String body through the scalars converter. It does not change the token
     * services; setUserToken is what does that here.
     */
    @Override
    public Subscription loginUser(LoginRequest request, Subscriber<String> subscriber) throws SakErrorException {

        if(request == null) {
            throw AnaErrorCode
                    .generateAnaException(AnaErrorCode.BAD_PARAMETER, "Request is required");
        }

        if(StringUtils.isBlank(request.getEmail())) {
            throw AnaErrorCode.generateAnaException(AnaErrorCode.BAD_PARAMETER, "Email on request is required");
        }

        if(StringUtils.isBlank(request.getPassword())) {
            throw AnaErrorCode.generateAnaException(AnaErrorCode.BAD_PARAMETER, "Password on request is required");
        }

        return this.mProfileApi.login(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Needs no arguments, so it never throws despite the throws clause. It is authenticated by
     * whichever service getSecurityApi returns at send time.
     */
    @Override
    public Subscription getProfile(Subscriber<IUser> subscriber) throws SakErrorException {
        return this.mProfileApi.getUser()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * No input to check; results arrive on the main thread like every other call.
     */
    @Override
    public Subscription getReservations(Subscriber<List<ReservationJson>> subscriber) {
        return this.mProfileApi.getReservations()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    @Override
    public Subscription getEmails(Subscriber<List<EmailJson>> subscriber) {
        return this.mProfileApi.getEmails()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Only the email is required; no other field of the request is checked.
     */
    @Override
    public Subscription registerConfirm(EmailRequest request, Subscriber<Void> subscriber) throws SakErrorException {
        if(request == null) {
            throw AnaErrorCode
                    .generateAnaException(AnaErrorCode.BAD_PARAMETER, "Request is required");
        }

        if(StringUtils.isBlank(request.getEmail())) {
            throw AnaErrorCode.generateAnaException(AnaErrorCode.BAD_PARAMETER, "Email on request is required");
        }

        return this.mProfileApi.registerConfirm(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }

    /**
     * Token and id are required. Whether this request uses the API token depends on the
     * interceptor's query match, not on this method.
     */
    @Override
    public Subscription registerSuccess(EmailSuccessRequest request, Subscriber<Void> subscriber) throws SakErrorException {
        if(request == null) {
            throw AnaErrorCode
                    .generateAnaException(AnaErrorCode.BAD_PARAMETER, "Request is required");
        }

        if(StringUtils.isBlank(request.getToken())) {
            throw AnaErrorCode.generateAnaException(AnaErrorCode.BAD_PARAMETER, "Token on request is required");
        }

        if(StringUtils.isBlank(request.getId())) {
            throw AnaErrorCode.generateAnaException(AnaErrorCode.BAD_PARAMETER, "ID on request is required");
        }

        return this.mProfileApi.registerSuccess(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Only the email is required; the created email comes back through Gson.
     */
    @Override
    public Subscription postEmail(EmailRequest request, Subscriber<EmailJson> subscriber) throws SakErrorException {
        if(request == null) {
            throw AnaErrorCode
                    .generateAnaException(AnaErrorCode.BAD_PARAMETER, "Request is required");
        }

        if(StringUtils.isBlank(request.getEmail())) {
            throw AnaErrorCode.generateAnaException(AnaErrorCode.BAD_PARAMETER, "Email on request is required");
        }


        return this.mProfileApi.postEmail(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }

    /**
     * Same check as postEmail; the subscriber receives no body.
     */
    @Override
    public Subscription postEmailConfirmation(EmailRequest request, Subscriber<Void> subscriber) throws SakErrorException {
        if(request == null) {
            throw AnaErrorCode
                    .generateAnaException(AnaErrorCode.BAD_PARAMETER, "Request is required");
        }

        if(StringUtils.isBlank(request.getEmail())) {
            throw AnaErrorCode.generateAnaException(AnaErrorCode.BAD_PARAMETER, "Email on request is required");
        }

        return this.mProfileApi.postEmailConfirmation(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }

    /**
     * Needs the email in addition to the token and id that registerSuccess checks.
     */
    @Override
    public Subscription postEmailSuccess(EmailSuccessRequest request, Subscriber<Void> subscriber) throws SakErrorException {
        if(request == null) {
            throw AnaErrorCode
                    .generateAnaException(AnaErrorCode.BAD_PARAMETER, "Request is required");
        }

        if(StringUtils.isBlank(request.getToken())) {
            throw AnaErrorCode.generateAnaException(AnaErrorCode.BAD_PARAMETER, "Token on request is required");
        }

        if(StringUtils.isBlank(request.getId())) {
            throw AnaErrorCode.generateAnaException(AnaErrorCode.BAD_PARAMETER, "ID on request is required");
        }

        if(StringUtils.isBlank(request.getEmail())) {
            throw AnaErrorCode.generateAnaException(AnaErrorCode.BAD_PARAMETER, "Email on request is required");
        }

        return this.mProfileApi.postEmailSuccess(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Only the email is checked; the outcome arrives as a GenericResponse.
     */
    @Override
    public Subscription deleteEmail(EmailRequest request, Subscriber<GenericResponse> subscriber) throws SakErrorException {
        if(request == null) {
            throw AnaErrorCode
                    .generateAnaException(AnaErrorCode.BAD_PARAMETER, "Request is required");
        }

        if(StringUtils.isBlank(request.getEmail())) {
            throw AnaErrorCode.generateAnaException(AnaErrorCode.BAD_PARAMETER, "Email on request is required");
        }

        return this.mProfileApi.deleteEmail(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Mobile name is checked before device id, so a request missing both reports the mobile name.
     */
    @Override
    public Subscription putGuest(GuestRequest request, Subscriber<GuestJson> subscriber) throws SakErrorException {
        if(request == null) {
            throw AnaErrorCode
                    .generateAnaException(AnaErrorCode.BAD_PARAMETER, "Request is required");
        }

        if(StringUtils.isBlank(request.getMobileName())) {
            throw AnaErrorCode.generateAnaException(AnaErrorCode.BAD_PARAMETER, "Mobile name on request is required");
        }

        if(StringUtils.isBlank(request.getDeviceId())) {
            throw AnaErrorCode.generateAnaException(AnaErrorCode.BAD_PARAMETER, "Device id on request is required");
        }

        return this.mProfileApi.putGuest(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Mobile id is checked before hotel id.
     */
    @Override
    public Subscription postEndpoint(EndpointRequest request, Subscriber<EndpointJson> subscriber) throws SakErrorException {
        if(request == null) {
            throw AnaErrorCode
                    .generateAnaException(AnaErrorCode.BAD_PARAMETER, "Request is required");
        }

        if(StringUtils.isBlank(request.getMobileId())) {
            throw AnaErrorCode.generateAnaException(AnaErrorCode.BAD_PARAMETER, "Mobile id on request is required");
        }

        if(StringUtils.isBlank(request.getHotelId())) {
            throw AnaErrorCode.generateAnaException(AnaErrorCode.BAD_PARAMETER, "Hotel id on request is required");
        }

        return this.mProfileApi.postEndpoint(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Same checks as postEndpoint; only the service call and result type differ.
     */
    @Override
    public Subscription postEndpointSuccess(EndpointRequest request, Subscriber<EndpointSuccessResponse> subscriber) throws SakErrorException {
        if(request == null) {
            throw AnaErrorCode
                    .generateAnaException(AnaErrorCode.BAD_PARAMETER, "Request is required");
        }

        if(StringUtils.isBlank(request.getMobileId())) {
            throw AnaErrorCode.generateAnaException(AnaErrorCode.BAD_PARAMETER, "Mobile id on request is required");
        }

        if(StringUtils.isBlank(request.getHotelId())) {
            throw AnaErrorCode.generateAnaException(AnaErrorCode.BAD_PARAMETER, "Hotel id on request is required");
        }

        return this.mProfileApi.postEndpointSuccess(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Three ids are required, checked in the order mobile, hotel, reservation.
     */
    @Override
    public Subscription postKey(KeyRequest request, Subscriber<KeyResponse> subscriber) throws SakErrorException {
        if(request == null) {
            throw AnaErrorCode
                    .generateAnaException(AnaErrorCode.BAD_PARAMETER, "Request is required");
        }

        if(StringUtils.isBlank(request.getMobileId())) {
            throw AnaErrorCode.generateAnaException(AnaErrorCode.BAD_PARAMETER, "Mobile id on request is required");
        }

        if(StringUtils.isBlank(request.getHotelId())) {
            throw AnaErrorCode.generateAnaException(AnaErrorCode.BAD_PARAMETER, "Hotel id on request is required");
        }

        if(StringUtils.isBlank(request.getReservationId())) {
            throw AnaErrorCode.generateAnaException(AnaErrorCode.BAD_PARAMETER, "Reservation id on request is required");
        }

        return this.mProfileApi.postKey(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Checks run in the order reservation, endpoint, hotel, then the request is sent through
     * postKeyStatusDelivered.
     */
    @Override
    public Subscription postStatusKey(KeyStatusRequest request, Subscriber<GenericResponse> subscriber) throws SakErrorException {
        if(request == null) {
            throw AnaErrorCode
                    .generateAnaException(AnaErrorCode.BAD_PARAMETER, "Request is required");
        }

        if(StringUtils.isBlank(request.getReservationId())) {
            throw AnaErrorCode.generateAnaException(AnaErrorCode.BAD_PARAMETER, "Reservation id on request is required");
        }

        if(StringUtils.isBlank(request.getEndpointId())) {
            throw AnaErrorCode.generateAnaException(AnaErrorCode.BAD_PARAMETER, "Endpoint id is required");
        }

        if(StringUtils.isBlank(request.getHotelId())) {
            throw AnaErrorCode.generateAnaException(AnaErrorCode.BAD_PARAMETER, "Hotel id is required");
        }

        return this.mProfileApi.postKeyStatusDelivered(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Takes no arguments and returns the list parsed by Gson.
     */
    @Override
    public Subscription getMobiles(Subscriber<List<ApiMobileJson>> subscriber) {
        return this.mProfileApi.getMobiles()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * A blank id is rejected here, before it reaches the service call.
     */
    @Override
    public Subscription deleteMobile(String mobileId, Subscriber<Void> subscriber) throws SakErrorException {
        if(StringUtils.isBlank(mobileId)) {
            throw AnaErrorCode.generateAnaException(AnaErrorCode.BAD_PARAMETER, "Mobile id on request is required");
        }

        return this.mProfileApi.deleteMobile(mobileId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * The token services stay as they are afterwards; removeUserToken must be called separately to
     * clear the user token.
     */
    @Override
    public Subscription deleteUser(Subscriber<Void> subscriber) {
        return this.mProfileApi.deleteUser()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Only null is rejected; none of the request's fields are checked.
     */
    @Override
    public Subscription updateUser(UpdateUserRequest request, Subscriber<UserResponse> subscriber) throws SakErrorException {
        if(request == null) {
            throw AnaErrorCode
                    .generateAnaException(AnaErrorCode.BAD_PARAMETER, "Request is required");
        }

        return this.mProfileApi.putUser(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * The current password is checked before the new one. The two are not compared, so equal
     * values pass.
     */
    @Override
    public Subscription updatePassword(UpdatePasswordRequest request, Subscriber<Void> subscriber) throws SakErrorException {
        if(request == null) {
            throw AnaErrorCode
                    .generateAnaException(AnaErrorCode.BAD_PARAMETER, "Request is required");
        }

        if(StringUtils.isBlank(request.getCurrentPassword())) {
            throw AnaErrorCode
                    .generateAnaException(AnaErrorCode.BAD_PARAMETER, "Current password is required");
        }

        if(StringUtils.isBlank(request.getNewPassword())) {
            throw AnaErrorCode
                    .generateAnaException(AnaErrorCode.BAD_PARAMETER, "New password is required");
        }

        return this.mProfileApi.putPassword(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Only the email is required.
     */
    @Override
    public Subscription forgotPassword(ForgotPasswordRequest request, Subscriber<GenericResponse> subscriber) throws SakErrorException {
        if(request == null) {
            throw AnaErrorCode
                    .generateAnaException(AnaErrorCode.BAD_PARAMETER, "Request is required");
        }

        if(StringUtils.isBlank(request.getEmail())) {
            throw AnaErrorCode.generateAnaException(AnaErrorCode.BAD_PARAMETER, "Email is required");
        }

        return this.mProfileApi.forgotPassword(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Checks run in the order id, new password, token; the first blank one throws.
     */
    @Override
    public Subscription resetPassword(ResetPasswordRequest request, Subscriber<Void> subscriber) throws SakErrorException {
        if(request == null) {
            throw AnaErrorCode
                    .generateAnaException(AnaErrorCode.BAD_PARAMETER, "Request is required");
        }

        if(StringUtils.isBlank(request.getId())) {
            throw AnaErrorCode.generateAnaException(AnaErrorCode.BAD_PARAMETER, "ID is required");
        }

        if(StringUtils.isBlank(request.getNewPassword())) {
            throw AnaErrorCode.generateAnaException(AnaErrorCode.BAD_PARAMETER, "Password is required");
        }

        if(StringUtils.isBlank(request.getToken())) {
            throw AnaErrorCode.generateAnaException(AnaErrorCode.BAD_PARAMETER, "Token is required");
        }

        return this.mProfileApi.resetPassword(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }
}
