/*
 * Updates a user's profile by POSTing the user's JSON as the body to mur/client/updateProfile,
 * with appId and the URI-encoded ssid in the query string. updateProfile builds and starts the
 * request. The base class then calls makeSuccess or makeError, which tell the delegate under the
 * updateProfile path. The static token header from MobyKActivity is read at call time.
 */
package com.zenravel.client.android.mobyk.services.requestManager.auth;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.object.auth.MurUserVo;
import com.zenravel.client.android.mobyk.services.requestManager.MobyApiRequestTask;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTask;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class MurUpdateProfileRequestTask extends MobyApiRequestTask {
    private static final String TAG = "MurUpdateProfileTask";

    public MurUpdateProfileRequestTask(Context context) {
        super(context);
    }

    public void updateProfile(int appId, String ssid, MurUserVo userVo) {
        try {
            String urlRequest = new StringBuilder(RequestTask.getApiUrl(getContext()))
                    .append("mur/client/updateProfile")
                    .append("?appId=").append(appId)
                    .append("&ssid=").append(Uri.encode(ssid)).toString();

            // Prepare the body of on POST
            JSONObject mobytJSON = userVo.getJSON();
            // Unlike register, the user JSON is sent as-is, not wrapped under another key and with
            // no password added.
            String postParams = mobytJSON.toString();

            HttpPost request = new HttpPost(urlRequest);
            request.setHeader("Accept", "application/json");
            request.setHeader("Content-Type", "application/json");
            // Content-Type is JSON to match the serialized body.
            request.setHeader(MobyKActivity.headerTokenKey, MobyKActivity.currentTokenAuth );
            StringEntity stringEntity = new StringEntity(postParams, "UTF-8");
            request.setEntity(stringEntity);
            execute(request);

        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "[updateProfile] Failed to update Profile appId : " + appId + ", ssid: " + ssid, e);
            // An encoding failure is passed to makeError as PARSE_ERROR, so the delegate is told
            // of it.
            makeError(RequestTaskErrorType.PARSE_ERROR, getStatusCode());
        }
    }


    @Override
    protected void makeSuccess(Object json) {
        super.makeSuccess(json);
        if (delegate != null) {
            // The delegate receives null, not the response, so a receiver learns only that the
            // update succeeded.
            delegate.receiveResult("mur/client/updateProfile", null);
        }
    }


    @Override
    protected void makeError(RequestTaskErrorType error, int status) {
        super.makeError(error, status);
        if (delegate != null) {
            delegate.receiveError("mur/client/updateProfile", error, status);
        }
    }
}
