/*
 * Retrofit interface for the token endpoint. It sends a form-encoded POST to "token" under the
 * base URL, with grant_type and scope fields and an Authorization header, and reads the JSON reply
 * as an AccessTokenResponse.
 */
package com.telnodex.ana.intern.oauth2;

import com.telnodex.ana.intern.oauth2.impl.AccessTokenResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface IOAuthTokenService {
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("token")
    Call<AccessTokenResponse> getAccessToken(@Field("grant_type") String grantType,
                                             @Field("scope") String scope,
                                             @Header("Authorization") String authHeader);
}
