/*
 * Logs a user in by POSTing the URL-encoded login and password to the API's
 * mur/client/authenticate endpoint, with appId in the query string. login builds and starts the
 * request, and the base class then calls makeSuccess or makeError. Both forward the outcome to the
 * delegate under the endpoint path as key. The auth header value is read from a static field on
 * MobyKActivity when login runs, so it must already be set.
 */
package com.zenravel.client.android.mobyk.services.requestManager.auth;

import android.content.Context;
import android.util.Log;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.services.requestManager.MobyApiRequestTask;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class MurAuthenticateRequestTask extends MobyApiRequestTask {
    private static final String TAG = "MurAuthenticateTask";

    public MurAuthenticateRequestTask(Context context) {
        super(context);
    }

    public void login(int appId, String login, String password) {
        try {
            // getApiUrl supplies the base address, and the endpoint path is appended directly to
            // it, so that base has to end with a slash.
            String urlRequest = new StringBuilder(RequestTask.getApiUrl(getContext()))
                    .append("mur/client/authenticate")
                    .append("?appId=").append(appId).toString();

            HttpPost request = new HttpPost(urlRequest);

            request.setHeader("Accept", "application/json");
            request.setHeader("Content-Type", "application/x-www-form-urlencoded");
            // Header name and token come from static fields shared with the other request tasks,
            // not from this instance.
            request.setHeader(MobyKActivity.headerTokenKey, MobyKActivity.currentTokenAuth );

            // Prepare the body of on POST, form values are URL-encoded
            String postParams = new StringBuilder("login=").append(URLEncoder.encode(String.valueOf(login), "UTF-8"))
                    .append("&password=").append(URLEncoder.encode(String.valueOf(password), "UTF-8")).toString();
            // String.valueOf turns a null login or password into the text "null" before encoding,
            // so the body is always built; e.g. login "a b" becomes "login=a+b".
            StringEntity stringEntity = new StringEntity(postParams, "UTF-8");
            request.setEntity(stringEntity);

            execute(request);

        } catch (UnsupportedEncodingException e) {
            // Only logs: no request is sent and the delegate hears nothing, so a caller waiting on
            // a callback gets none.
            Log.e(TAG, "[login] Failed to login, appId : " + appId + ", login: " + login, e);
        }
    }


    @Override
    protected void makeSuccess(Object json) {
        // Base-class handling runs before the delegate is told, so any state it keeps is in place
        // when the delegate reads it.
        super.makeSuccess(json);
        if (delegate != null) {
            delegate.receiveResult("mur/client/authenticate", json);
        }
    }


    @Override
    protected void makeError(RequestTaskErrorType error, int status) {
        super.makeError(error, status);
        if (delegate != null) {
            delegate.receiveError("mur/client/authenticate", error, status);
        }
    }
}
