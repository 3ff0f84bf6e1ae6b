/*
 * Gets an OAuth access token from IOAuthTokenService, using an HTTP Basic header built from the
 * client id and secret. The whole AccessTokenResponse is cached and reused until its isExpired
 * reports true. getTokenSession formats the token as "type token", and getSessionHeaders puts that
 * string in an Authorization header. The grant type and scope are fixed at construction and sent
 * with every token request.
 */
package com.telnodex.ana.intern.oauth2.impl;

import android.util.Base64;

import com.telnodex.ana.exception.AnaErrorCode;
import com.telnodex.ana.intern.oauth2.Exception.OAuthException;
import com.telnodex.ana.intern.oauth2.IOAuthTokenService;
import com.telnodex.ana.security.ISecurityApi;
import com.telnodex.commons.logger.LoggerHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class OAuth2Api implements ISecurityApi {

    private static final LoggerHelper mLogger = new LoggerHelper(OAuth2Api.class.getSimpleName(), false);

    private final String mGrantType;
    private final String mScope;
    private final String mClientId;
    private final String mClientSecret;
    private IOAuthTokenService mOAuthTokenService;
    private AccessTokenResponse mAccessTokenResponse;

    public OAuth2Api(String urlApi, String clientId, String clientSecret,
                     String grantType, String scope) {
        mLogger.d("[OAuth2Api] constructor");

        mGrantType = grantType;
        mScope = scope;

        mClientId = clientId;
        mClientSecret = clientSecret;

        // A default OkHttpClient keeps no cookies, so token calls carry no session state.
        OkHttpClient mClient = new OkHttpClient();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(urlApi)
                .addConverterFactory(GsonConverterFactory.create())
                .client(mClient)
                .build();

        mOAuthTokenService = retrofit.create(IOAuthTokenService.class);
    }


    /**
     * Returns the cached response unless it is missing or expired. In that case it fetches a new
     * one and stores it.
     */
    private AccessTokenResponse getOAuthTokenAccess() throws OAuthException {
        AccessTokenResponse ret;

        if (mAccessTokenResponse == null || mAccessTokenResponse.isExpired()) {
            mLogger.d("[OAuth2Api] getOAuthTokenAccess: generate new token ..." + ((mAccessTokenResponse != null && mAccessTokenResponse.isExpired()) ? " current is expired" : ""));

            String s = mClientId + ":" +  mClientSecret;
            // NO_WRAP keeps the Base64 value on one line, as a header value must be. For example,
            // id "a" and secret "b" encode the string "a:b".
            String header = "Basic " + Base64.encodeToString(s.getBytes(), Base64.NO_WRAP);
            Response<AccessTokenResponse> response;
            Call<AccessTokenResponse> call = mOAuthTokenService.getAccessToken(mGrantType, mScope, header);

            try {
                response = call.execute();

                if(response == null) {
                    mLogger.e("[OAuth2Api] getOAuthTokenAccess: error: null");
                    throw new OAuthException(OAuthException.OAuthExceptionEnum.AUHTENTICATION_FAILED, "response null", AnaErrorCode.INTERNAL_ERROR.getCode());
                }

                AccessTokenResponse val = response.body();

                if (val == null) {
                    // The error body text goes into both the log and the exception message, or ""
                    // when there is none. The HTTP status becomes the code.
                    String errorText = response.errorBody() != null ? response.errorBody().string() : "";
                    mLogger.e("[OAuth2Api] getOAuthTokenAccess: error:" + errorText);
                    throw new OAuthException(OAuthException.OAuthExceptionEnum.AUHTENTICATION_FAILED, errorText, response.code());
                }
                // The expiry is computed at receipt, before the token is cached, so later
                // isExpired checks measure from the moment of fetch.
                val.calculateExpireTime();
                mAccessTokenResponse = val;
                mLogger.d("[OAuth2Api] getOAuthTokenAccess: new token received.");

            } catch (IOException e) {
                mLogger.e("[OAuth2Api] getOAuthTokenAccess: error: " + e.getMessage(), e);
                // IO failures are wrapped with INTERNAL_ERROR, code 8004, and the cause is kept.
                throw new OAuthException(OAuthException.OAuthExceptionEnum.AUHTENTICATION_FAILED, e.getMessage(), AnaErrorCode.INTERNAL_ERROR.getCode(), e);
            }
        }
        else {
            mLogger.d("[OAuth2Api] getOAuthTokenAccess: the token is reuse.");
        }

        // Every failure throws before the assignment above, so a failed refresh leaves the
        // previous cached value in place.
        ret = mAccessTokenResponse;

        return ret;
    }

    @Override
    public String getTokenSession() throws OAuthException {
        AccessTokenResponse token = getOAuthTokenAccess();
        // For example, token type "Bearer" and token "xyz" give "Bearer xyz".
        return token.getTokenType() + " " + token.getAccessToken();
    }

    @Override
    public Map<String, String> getSessionHeaders() throws OAuthException {
        Map<String, String> headers;
        // Unlike the login-based provider, only an Authorization header is produced and no cookies
        // are sent.
        String sessionToken = getTokenSession();

        if (sessionToken != null) {
            headers = new HashMap<>();
            headers.put("Authorization", sessionToken);
        }
        else {
            headers = null;
        }

        return headers;
    }
}
