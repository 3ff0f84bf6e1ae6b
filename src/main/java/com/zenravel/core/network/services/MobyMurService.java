/*
 * Wraps the user-account endpoints under mur/client: register, login, logout, session check,
 * config, password reset and change, profile update, and push device linking. Each method builds a
 * token header map, calls the matching MobyRestService method and composes
 * RequestResultTransformer, so a false success flag in the reply arrives as an error. Calls that
 * act on an existing session take an ssid, sent in the query for some endpoints and in the form
 * body for the push ones.
 */
package com.zenravel.core.network.services;

import com.zenravel.client.android.mobyk.object.RequestResultVo;
import com.zenravel.core.network.manager.MobyServiceManager;
import com.zenravel.core.network.model.RequestResultTransformer;

import io.reactivex.Observable;

import java.util.Map;

public class MobyMurService extends MobyService{




    public Observable<RequestResultVo> murRegister(String token, int appUid, String profileData) {
        // getHeaderForToken returns a new HashMap on each call, so the entries added here do not
        // affect other requests.
        Map<String, String> headerParms = getHeaderForToken(token);
        // A Content-Type in the header map replaces the text type the scalars converter gives a
        // String body, so profileData must already be JSON text.
        headerParms.put("Content-Type", "application/json");
        headerParms.put("Accept", "application/json");
        return  MobyServiceManager.getInstance().getRestService()
                .murRegister(headerParms,appUid,profileData)
                .compose(new RequestResultTransformer());
    }


    /**
     * Login
     */
    public Observable<RequestResultVo> murLogin(String token, int appUid, String login, String pass) {
        // login and pass go as form fields; appUid goes in the query.
        return  MobyServiceManager.getInstance().getRestService()
                                         .murLogin(getHeaderForToken(token),appUid,login,pass)
                                         .compose(new RequestResultTransformer());
    }


    /**
     * Logout
     */
    public Observable<RequestResultVo> murLogout(String token,int appUid,String ssid) {
        // ssid travels in the query string of a GET.
        return  MobyServiceManager.getInstance().getRestService()
                                         .murLogout(getHeaderForToken(token),appUid,ssid)
                                         .compose(new RequestResultTransformer());
    }


    /**
     * Validate Session
     */
    public Observable<RequestResultVo> murValidateSession(String token,int appUid,String ssid){
        // Same request shape as murLogout, against mur/client/session.
        return  MobyServiceManager.getInstance().getRestService()
                                         .murValidateSession(getHeaderForToken(token),appUid,ssid)
                                         .compose(new RequestResultTransformer());
    }


    /**
     * Load Config
     */
    public Observable<RequestResultVo> murGetConfig(String token,int appUid){
        // Same endpoint as MobyLoadService.loadMurConfig.
        return  MobyServiceManager.getInstance().getRestService()
                                         .murGetConfig(getHeaderForToken(token),appUid)
                                         .compose(new RequestResultTransformer());
    }


    /**
     * Forgot Password
     */
    public Observable<RequestResultVo> murForgotPassword(String token,int appUid,String email) {
        // No session is needed; only email is posted, as a form field.
        return  MobyServiceManager.getInstance().getRestService()
                                         .murForgotPassword(getHeaderForToken(token),appUid,email)
                                         .compose(new RequestResultTransformer());
    }

    /**
     * Update Password
     */
    public Observable<RequestResultVo> murUpdatePassword(String token,int appUid,String ssid,String oldPassword,String password) {
        // Arguments map by position: oldPassword fills the form field "password" and password
        // fills "newPassword", so ("old", "new") sends password=old&newPassword=new.
        return  MobyServiceManager.getInstance().getRestService()
                                         .murUpdatePassword(getHeaderForToken(token),appUid,ssid,oldPassword,password)
                                         .compose(new RequestResultTransformer());
    }


    /**
     * Update Profile
     */
    public Observable<RequestResultVo> murUpdateProfile(String token, int appUid, String ssid, String profileData) {
        // Same JSON header setup as murRegister; here ssid also goes in the query string.
        Map<String, String> headerParms = getHeaderForToken(token);
        headerParms.put("Content-Type", "application/json");
        headerParms.put("Accept", "application/json");

        return  MobyServiceManager.getInstance().getRestService()
                .murUpdateProfile(headerParms,appUid,ssid,profileData)
                .compose(new RequestResultTransformer());
    }


    /**
     * Link Push Profil
     */
    public Observable<RequestResultVo> murLinkPushProfile(String token,int appUid,String ssid,String deviceId,int isProd){
        // Unlike logout, ssid is sent in the form body together with deviceId and the int isProd.
        return  MobyServiceManager.getInstance().getRestService()
                                         .murLinkPushProfil(getHeaderForToken(token),appUid,ssid,deviceId,isProd)
                                         .compose(new RequestResultTransformer());
    }

    /**
     * UnLink Push Profil
     */
    public Observable<RequestResultVo> murUnlinkPushProfile(String token,int appUid,String ssid,String deviceId,int isProd){
        // Posts the same fields as murLinkPushProfile to the unlink path.
        return  MobyServiceManager.getInstance().getRestService()
                                         .murUnlinkPushProfil(getHeaderForToken(token),appUid,ssid,deviceId,isProd)
                                         .compose(new RequestResultTransformer());
    }
}
