/*
 * Declares the HTTP endpoints as Retrofit method signatures. Retrofit turns the annotations into
 * requests against the base URL held by MobyServiceManager. Each method returns an Observable of
 * Response<String>, so the raw body arrives as text and a non-2xx status arrives as a value rather
 * than an error. The service classes supply the token header through @HeaderMap. They then compose
 * RequestResultTransformer, which parses the body and turns failures into MobyNetworkException. No
 * request is sent until the returned Observable is subscribed.
 */
package com.zenravel.core.network.manager;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Methods have no bodies; the paths are relative, so "home/client/listApps" is appended to the
 * base URL, and Retrofit rejects a base URL whose path does not end in "/".
 */
public interface MobyRestService {


    /**
     * A GET carries no body, so the query string travels in url.
     */
    @GET
    Observable<Response<String>> get(@Url String url, @HeaderMap Map<String, String> headerParams);


    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST
    Observable<Response<String>> post(@Url String url, @HeaderMap Map<String, String> headerParams, @Body String postParams);




    /**
     * Sends no header map, so the token travels only as the form field "token" in the body.
     */
    @FormUrlEncoded
    @POST("authentificate/login")
    Observable<Response<String>> authentificate(@Field("token") String token);

    /**
     * Like authentificate, it carries no header map; all three values go in the form body.
     */
    @FormUrlEncoded
    @POST("authentificate/login2")
    Observable<Response<String>> authentificate2(@Field("login") String login,@Field("password") String password,@Field("source") String source);

    @FormUrlEncoded
    @POST("version/snapshot/list")
    Observable<Response<String>> getSnapshotList(@HeaderMap Map<String, String> headerParams,@Query("appId") int appId,@Field("state") String state);


    /**
     * A GET carries every argument in the query string, e.g. appId 12 and snapshot "s1" give
     * endpoint/client/get?appId=12&snapshot=s1.
     */
    @GET("endpoint/client/get")
    Observable<Response<String>> getEndpointConfig(@HeaderMap Map<String, String> headerParams,
                                                          @Query("appId") int appId,
                                                          @Query("snapshot") String snapshot);


    /**
     * No appId is sent; protocol, start and max all go as form fields.
     */
    @FormUrlEncoded
    @POST("home/client/listApps")
    Observable<Response<String>> getAppList(@HeaderMap Map<String, String> headerParams,
                                            @Field("protocol") int protocol,
                                            @Field("start") int start,
                                            @Field("max") int max);

    /**
     * The load service passes its module id as viewUid, giving
     * view/client/getView?appId=12&snapshot=s1&viewUid=m3.
     */
    @GET("view/client/getView")
    Observable<Response<String>> getView(@HeaderMap Map<String, String> headerParams,
                                         @Query("appId") int appId,
                                         @Query("snapshot") String snapshot,
                                         @Query("viewUid") String viewUid);

    /**
     * Same query shape as getView minus viewUid.
     */
    @GET("view/client/getFooter")
    Observable<Response<String>> getFooter(@HeaderMap Map<String, String> headerParams,
                                         @Query("appId") int appId,
                                         @Query("snapshot") String snapshot);



    /**
     * Mixes parts: appId in the query, skinId and screenFormatType in the form body.
     */
    @FormUrlEncoded
    @POST("skin/client/getSkin")
    Observable<Response<String>> getSkin(@HeaderMap Map<String, String> headerParams,
                                         @Query("appId") int appId,
                                         @Field("skinId") int skinId,
                                         @Field("screenFormatType") int screenFormatType);



    /**
     * Same shape as getFooter: header map plus appId and snapshot in the query.
     */
    @GET("context/client/get")
    Observable<Response<String>> getAppContext(@HeaderMap Map<String, String> headerParams,
                                               @Query("appId") int appId,
                                               @Query("snapshot") String snapshot);

    /**
     * settingId is an int query parameter next to appId.
     */
    @GET("connector/settings/setting")
    Observable<Response<String>> getConnectorSettings(@HeaderMap Map<String, String> headerParams,
                                                      @Query("appId") int appId,
                                                      @Query("settingId") int settingId);



    /**
     * MUR : Login
     */
    @FormUrlEncoded
    @POST("mur/client/authenticate")
    Observable<Response<String>> murLogin(@HeaderMap Map<String, String> headerParams,
                                          @Query("appId") int appId,
                                          @Field("login") String login,
                                          @Field("password") String password);

    /**
     * MUR : Create Profile
     */
    @POST("mur/client/register")
    Observable<Response<String>> murRegister(@HeaderMap Map<String, String> headerParams,
                                           @Query("appId") int appId,
                                           @Body String profileData);

    /**
     * MUR : Disconnect
     */
    @GET("mur/client/logout")
    Observable<Response<String>> murLogout(@HeaderMap Map<String, String> headerParams,
                                           @Query("appId") int appId,
                                           @Query("ssid") String ssid);


    /**
     * MUR : Validate Session
     */
    @GET("mur/client/session")
    Observable<Response<String>> murValidateSession(@HeaderMap Map<String, String> headerParams,
                                                    @Query("appId") int appId,
                                                    @Query("ssid") String ssid);



    /**
     * MUR : getConfig
     */
    @GET("mur/client/config")
    Observable<Response<String>> murGetConfig(@HeaderMap Map<String, String> headerParams,
                                              @Query("appId") int appId);

    /**
     * MUR : forgotPassword
     */
    @FormUrlEncoded
    @POST("mur/client/resetPassword")
    Observable<Response<String>> murForgotPassword(@HeaderMap Map<String, String> headerParams,
                                                   @Query("appId") int appId,
                                                   @Field("email") String email);

    /**
     * MUR : updatePassword
     */
    @FormUrlEncoded
    @POST("mur/client/updatePassword")
    Observable<Response<String>> murUpdatePassword(@HeaderMap Map<String, String> headerParams,
                                                   @Query("appId") int appId,
                                                   @Query("ssid") String ssid,
                                                   @Field("password") String password,
                                                   @Field("newPassword") String newPassword);
    /**
     * MUR : updateProfile
     */
    @POST("mur/client/updateProfile")
    Observable<Response<String>> murUpdateProfile(@HeaderMap Map<String, String> headerParams,
                                                   @Query("appId") int appId,
                                                   @Query("ssid") String ssid,
                                                   @Body String profileData);


    /**
     * MUR : linkPushProfil
     */
    @FormUrlEncoded
    @POST("mur/client/linkPushProfil")
    Observable<Response<String>> murLinkPushProfil(@HeaderMap Map<String, String> headerParams,
                                                   @Query("appId") int appId,
                                                   @Field("ssid") String ssid,
                                                   @Field("deviceId") String deviceId,
                                                   @Field("isProd") int isProd);

    /**
     * MUR : unlinkPushProfil
     */
    @FormUrlEncoded
    @POST("mur/client/unlinkPushProfil")
    Observable<Response<String>> murUnlinkPushProfil(@HeaderMap Map<String, String> headerParams,
                                                     @Query("appId") int appId,
                                                     @Field("ssid") String ssid,
                                                     @Field("deviceId") String deviceId,
                                                     @Field("isProd") int isProd);

}
