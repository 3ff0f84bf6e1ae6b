/*
 * Changes a user's password by POSTing the new and old passwords as form fields to
 * mur/client/updatePassword, with appId and the URI-encoded ssid in the query string.
 * updatePassword builds and starts the request. The base class then calls makeSuccess or
 * makeError, which pass the outcome to the delegate under the updatePassword path. The token
 * header is read from MobyKActivity's static field when the call runs.
 */
package com.zenravel.client.android.mobyk.services.requestManager.auth;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.services.requestManager.MobyApiRequestTask;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class MurUpdatePasswordRequestTask extends MobyApiRequestTask {
    private static final String TAG = "MurUpdatePasswordTask";

    public MurUpdatePasswordRequestTask(Context context) {
        super(context);
    }

    public void updatePassword(int appId, String ssid, String oldPassword, String newPassword) {
        try {
            // The session id goes in the query string through Uri.encode, while the passwords go
            // in the body.
            String urlRequest = new StringBuilder(RequestTask.getApiUrl(getContext()))
                    .append("mur/client/updatePassword")
                    .append("?appId=").append(appId)
                    .append("&ssid=").append(Uri.encode(ssid)).toString();

            HttpPost request = new HttpPost(urlRequest);

            request.setHeader("Accept", "application/json");
            request.setHeader("Content-Type", "application/x-www-form-urlencoded");
            request.setHeader(MobyKActivity.headerTokenKey, MobyKActivity.currentTokenAuth );
            // Prepare the body of on POST, form values are URL-encoded
            String postParams = new StringBuilder("newPassword=").append(URLEncoder.encode(String.valueOf(newPassword), "UTF-8"))
                    .append("&password=").append(URLEncoder.encode(String.valueOf(oldPassword), "UTF-8"))
                    .toString();

            // The body pairs newPassword with the new value and password with the old one; a null
            // value is sent as the text "null", and "a&b" is encoded as "a%26b".
            StringEntity stringEntity = new StringEntity(postParams, "UTF-8");
            request.setEntity(stringEntity);
            execute(request);

        } catch (UnsupportedEncodingException e) {
            // Only logged: no request starts and the delegate gets no callback for this attempt.
            Log.e(TAG, "[updatePassword] Failed to update Password appId : " + appId + ", ssid: " + ssid, e);
        }
    }


    @Override
    protected void makeSuccess(Object json) {
        // Base-class handling completes before the delegate receives the parsed response.
        super.makeSuccess(json);
        if (delegate != null) {
            delegate.receiveResult("mur/client/updatePassword", json);
        }
    }


    @Override
    protected void makeError(RequestTaskErrorType error, int status) {
        super.makeError(error, status);
        if (delegate != null) {
            delegate.receiveError("mur/client/updatePassword", error, status);
        }
    }
}
