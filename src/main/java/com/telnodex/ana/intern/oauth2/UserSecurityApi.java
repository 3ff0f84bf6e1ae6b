/*
 * Supplies a "Bearer" session token by logging in with an email and password through IProfileApi,
 * then caches that token for a short time. getTokenSession logs in again whenever isExpired
 * reports true. setAccessToken stores the token and calls calculateExpireTime, which sets the
 * expiresAt deadline. Each login also replaces the stored cookie string, which getSessionHeaders
 * sends next to the Authorization header. An optional second ISecurityApi can supply an API key
 * that goes with the login call.
 */
package com.telnodex.ana.intern.oauth2;

import com.telnodex.ana.api.IProfileApi;
import com.telnodex.ana.exception.AnaErrorCode;
import com.telnodex.ana.intern.PersistentCookie;
import com.telnodex.ana.intern.oauth2.Exception.OAuthException;
import com.telnodex.ana.model.impl.LoginRequest;
import com.telnodex.ana.security.ISecurityApi;
import com.telnodex.commons.logger.LoggerHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class UserSecurityApi implements ISecurityApi {

    private static final LoggerHelper mLogger = new LoggerHelper(UserSecurityApi.class.getSimpleName(), false);

    private final IProfileApi mOAuthTokenService;
    private String mAccessToken;
    private String mCookies;
    private String mEmail;
    private String mPassword;
    private ISecurityApi mApiTokenService;

    //Time in seconds
    private Long expiresIn;
    //Time in milliseconds
    private Long expiresAt;

    /**
     * The scalars converter is registered before Gson, so Retrofit, which tries converters in
     * order, reads String responses as plain text. Gson serialises the LoginRequest body.
     */
    public UserSecurityApi(String urlApi, String email, String password) {
        mEmail = email;
        mPassword = password;
        OkHttpClient mClient = new OkHttpClient.Builder()
                .cookieJar(new PersistentCookie())
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(urlApi)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(mClient)
                .build();

        mOAuthTokenService = retrofit.create(IProfileApi.class);
    }

    /**
     * A seeded token counts as fresh for the same short window as a fetched one. A null token
     * leaves the instance expired, so the first call logs in.
     */
    public UserSecurityApi(String urlApi, String email, String password, String accessToken) {
        this(urlApi, email, password);
        setAccessToken(accessToken);
    }

    public String getAccessToken() {
        return this.mAccessToken;
    }

    /**
     * Any non-null token gets a fixed 30-second lifetime, and null clears it. Either way,
     * calculateExpireTime must run afterwards to keep expiresAt in step with expiresIn.
     */
    private void setAccessToken(String token) {
        this.mAccessToken = token;
        if (mAccessToken != null) {
            this.expiresIn = 30L; // TODO : check les conséquence de ne pas mettre de date d'expiration.
            calculateExpireTime();
        }
        else {
            this.expiresIn = null;
            calculateExpireTime();
        }
    }

    /**
     * Extract cookies from the response
     * @param response Response containing cookies
     * @return A string containing cookies
     */
    private String extractCookies(Response<String> response) {
        Map<String, List<String>> mapHeaderResponse;
        Headers headerResponse;
        String allCookies = null;
        headerResponse = response.headers();
        mapHeaderResponse = headerResponse.toMultimap();
        List<String> cookies = mapHeaderResponse.get("Set-Cookie");
        // Returns null when the response has no Set-Cookie header. Otherwise the name=value pairs
        // are joined with "; " in header order.
        if (cookies != null) {
            allCookies = "";
            for (int i = 0; i < cookies.size(); i++) {
                if (i > 0) {
                    allCookies += "; ";
                }
                // Only the part before the first ";" is kept, which drops cookie attributes. For
                // example, "SID=abc; Path=/" becomes "SID=abc".
                allCookies += cookies.get(i).split(";", 2)[0].trim();
            }
        }
        return allCookies;
    }

    @Override
    public String getTokenSession() throws OAuthException {
        // A cached, unexpired token is returned without any network call.
        if(isExpired()) {
            LoginRequest resquest = new LoginRequest();

            resquest.setEmail(mEmail);
            resquest.setPassword(mPassword);
            Response<String> response;
            Call<String> call;
            String apiKey = null;

            // The API key stays null when no second provider is set. A failure in that provider
            // propagates as its OAuthException.
            if(mApiTokenService != null) {
                apiKey = mApiTokenService.getTokenSession();
            }

            call = mOAuthTokenService.getAccessToken(resquest, apiKey);

            try {
                response = call.execute();

                if(response == null) {
                    throw new OAuthException(OAuthException.OAuthExceptionEnum.AUHTENTICATION_FAILED, "response null", AnaErrorCode.INTERNAL_ERROR.getCode());
                }

                // Cookies are replaced before the body is checked. A failed login therefore still
                // overwrites them, possibly with null.
                mCookies = extractCookies(response);
                String val = response.body();

                // A null body means the call did not succeed. The HTTP status becomes the
                // exception code.
                if (val == null) {
                    mLogger.e("[OAuth2Api] getOAuthTokenAccess: error:" + response.errorBody());

                    throw new OAuthException(OAuthException.OAuthExceptionEnum.AUHTENTICATION_FAILED, "Failed to get Access token. \nError code : " + response.code()+ "\nURL : " +  call.request().url().toString(), response.code());
                }
                // TODO : Faire une méthode privée pour la récupération du token.
                this.setAccessToken(val);

                mLogger.d("[OAuth2Api] getOAuthTokenAccess: new token received.");

            } catch (IOException e) {
                mLogger.e("[OAuth2Api] getOAuthTokenAccess: error: " + e.getMessage(), e);

                throw new OAuthException(OAuthException.OAuthExceptionEnum.AUHTENTICATION_FAILED, e.getMessage(), AnaErrorCode.INTERNAL_ERROR.getCode(), e);
            }
        }

        return "Bearer " + getAccessToken();
    }

    @Override
    public Map<String, String> getSessionHeaders() throws OAuthException {
        Map<String, String> headers;
        // This call may trigger a login, which refreshes mCookies before they are read below.
        String sessionToken = getTokenSession();

        if (sessionToken != null) {
            headers = new HashMap<>();
            headers.put("Authorization", sessionToken);
            // The Cookie header is added only when the last login returned Set-Cookie headers.
            if(mCookies != null) {
                headers.put("Cookie", mCookies);
            }
        }
        else {
            headers = null;
        }

        return headers;
    }


    /**
     * The token counts as expired when no deadline is set or the deadline has been reached.
     */
    private boolean isExpired() {
        return (expiresAt == null || System.currentTimeMillis() >= expiresAt);
    }

    private void calculateExpireTime() {
        if (expiresIn != null) {
            // A quarter of the lifetime is used, with integer division. For example, 30 seconds
            // gives 30/4 = 7, so the deadline is now plus 7000 ms.
            expiresAt = System.currentTimeMillis() + ((expiresIn / 4) * 1000);
        }
        else {
            expiresAt = null;
        }
    }

    /**
     * Call this before the first getTokenSession so the API key is sent with the first login.
     */
    public void setApiTokenService(ISecurityApi api) {
        this.mApiTokenService = api;
    }
}
