/*
 * Registers or unregisters a device token for push messages with a POST whose data travels
 * entirely in the query string, with no body. Both calls build on the base URL from getApiUrl and
 * authenticate with the token held in MobyKActivity.
 */
package com.zenravel.client.android.mobyk.services.requestManager;

import android.content.Context;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;

import org.apache.http.client.methods.HttpPost;

/**
 * RequestTask permettant d'enregistrer un token pour les push de messages
 */
@Deprecated
public class PushRegistrationRequestTask extends MobyApiRequestTask {

    private static final String TAG = "com.zenravel.client.android.mobyk.services.PushRegistrationRequestTask";

    public PushRegistrationRequestTask(Context c) {
        super(c);
    }

    /**
     *
     * @param token token identifiant le device
     */
    public void sendRegistrationToken (String deviceId, String token, int appId, Integer pushMode) {
        StringBuilder sb = new StringBuilder(getApiUrl(getContext())).append(PUSH_REGISTER_METHOD);
        // deviceType is sent as the fixed value 2 in both calls.
        sb.append("?deviceType=").append("2");
        sb.append("&token=").append(token);
        // Values are appended as given, with no URL encoding, and a null pushMode becomes the text
        // "null".
        sb.append("&pushMode=").append(pushMode);
        sb.append("&appId=").append(appId);
        sb.append("&deviceId=").append(deviceId);
        String url = sb.toString();
        HttpPost post = new HttpPost(url);
        post.setHeader(MobyKActivity.headerTokenKey, MobyKActivity.currentTokenAuth);
        execute(post);
    }

    public void sendUnRegistrationToken (String deviceId, String token, Integer pushMode) {
        StringBuilder sb = new StringBuilder(getApiUrl(getContext())).append(PUSH_UNREGISTER_METHOD);
        sb.append("?deviceType=").append("2");
        sb.append("&token=").append(token);
        sb.append("&deviceId=").append(deviceId);
        sb.append("&pushMode=").append(pushMode);
        String url = sb.toString();
        HttpPost post = new HttpPost(url);
        post.setHeader("Content-Type", "application/json");
        post.setHeader("Accept", "application/json");
        // Unregistering sends the auth token under the header name Token, while registration uses
        // MobyKActivity.headerTokenKey.
        post.setHeader("Token", MobyKActivity.currentTokenAuth);
        execute(post);
    }

    @Override
    protected void makeSuccess(Object result) {
        super.makeSuccess(result);
        if (delegate != null) {

        }
    }

    @Override
    protected void makeError(RequestTaskErrorType type, int statusCode) {
        super.makeError(type, statusCode);
        if (delegate != null) {
        }
    }
}
