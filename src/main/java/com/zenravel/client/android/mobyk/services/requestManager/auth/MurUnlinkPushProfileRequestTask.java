/*
 * Removes a session and device from push delivery by POSTing ssid, deviceId and an isProd flag to
 * mur/client/unlinkPushProfil. It follows the same steps as the link task: PropertiesUtil supplies
 * the push mode through the context, the body is form-encoded, and the static token header is read
 * at call time. The base class then calls makeSuccess or makeError, which report to the delegate
 * under the mur/client/session key, not this endpoint's path.
 */
package com.zenravel.client.android.mobyk.services.requestManager.auth;

import android.content.Context;
import android.util.Log;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.enums.PushMode;
import com.zenravel.client.android.mobyk.services.requestManager.MobyApiRequestTask;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTask;
import com.zenravel.client.android.mobyk.utils.PropertiesUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class MurUnlinkPushProfileRequestTask extends MobyApiRequestTask {
    private static final String TAG = "MurUnlinkPushProfilTask";

    public MurUnlinkPushProfileRequestTask(Context context) {
        super(context);
    }

    public void unlinkPushProfil(int appId, String ssid, String deviceId) {
        try {
            // The push mode is fetched on each call, so a change in configuration applies to the
            // next unlink.
            PushMode pushMode = PropertiesUtil.getPushMode(getContext());

            String urlRequest = new StringBuilder(RequestTask.getApiUrl(getContext()))
                    .append("mur/client/unlinkPushProfil")
                    .append("?appId=").append(appId).toString();

            HttpPost request = new HttpPost(urlRequest);

            request.setHeader("Accept", "application/json");
            request.setHeader("Content-Type", "application/x-www-form-urlencoded");
            // The token comes from MobyKActivity's static field and must be present before the
            // request is built.
            request.setHeader(MobyKActivity.headerTokenKey, MobyKActivity.currentTokenAuth );
            // Prepare the body of on POST
            String postParams = new StringBuilder("ssid=").append(URLEncoder.encode(ssid, "UTF-8"))
                    .append("&deviceId=").append(URLEncoder.encode(deviceId, "UTF-8"))
                    .append("&isProd=").append(pushMode.getFlag())
                    .toString();

            // ssid and deviceId must be non-null: URLEncoder.encode throws on null, and that
            // exception is not the one caught here.
            StringEntity stringEntity = new StringEntity(postParams, "UTF-8");
            request.setEntity(stringEntity);
            execute(request);

        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "[unlinkPushProfil] Failed to unlink Push Profil appId : " + appId + ", ssid: " + ssid, e);
            // An encoding failure becomes a PARSE_ERROR through makeError, so the delegate is told
            // even though nothing was sent.
            makeError(RequestTaskErrorType.PARSE_ERROR, getStatusCode());
        }
    }


    @Override
    protected void makeSuccess(Object json) {
        super.makeSuccess(json);
        if (delegate != null) {
            // Delegates that tell responses apart by key see unlink results under the session
            // path, the same key the link task uses.
            delegate.receiveResult("mur/client/session", json);
        }
    }


    @Override
    protected void makeError(RequestTaskErrorType error, int status) {
        super.makeError(error, status);
        if (delegate != null) {
            delegate.receiveError("mur/client/session", error, status);
        }
    }
}
