/*
 * Asks the API to reset a password by POSTing the URL-encoded email to mur/client/resetPassword,
 * with appId in the query string. forgotPassword builds and starts the request. The base class
 * then calls makeSuccess or makeError, which pass the outcome to the delegate keyed by the
 * endpoint path. The token header is read from MobyKActivity's static field at call time, so it
 * must be set first.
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

public class MurForgotPasswordRequestTask extends MobyApiRequestTask {
    private static final String TAG = "MurForgotPasswordTask";

    public MurForgotPasswordRequestTask(Context context) {
        super(context);
    }

    public void forgotPassword(int appId, String mail) {
        try {
            String urlRequest = new StringBuilder(RequestTask.getApiUrl(getContext()))
                    .append("mur/client/resetPassword")
                    .append("?appId=").append(appId).toString();

            HttpPost request = new HttpPost(urlRequest);

            request.setHeader("Accept", "application/json");
            request.setHeader("Content-Type", "application/x-www-form-urlencoded");
            // Token header is required on every request in this package, even before a user is
            // logged in.
            request.setHeader(MobyKActivity.headerTokenKey, MobyKActivity.currentTokenAuth );

            // Prepare the body of on POST, form values are URL-encoded
            String postParams = new StringBuilder("email=").append(URLEncoder.encode(String.valueOf(mail), "UTF-8")).toString();
            StringEntity stringEntity = new StringEntity(postParams, "UTF-8");
            request.setEntity(stringEntity);

            execute(request);

        } catch (UnsupportedEncodingException e) {
            // An encoding failure is only logged, so the delegate receives neither result nor
            // error for this call.
            Log.e(TAG, "[forgotPassword] Failed to forgot Password, appId : " + appId + ", mail: " + mail, e);
        }
    }


    @Override
    protected void makeSuccess(Object json) {
        super.makeSuccess(json);
        // The delegate gets the parsed response as handed over by the base class, under the
        // resetPassword key.
        if (delegate != null) {
            delegate.receiveResult("mur/client/resetPassword", json);
        }
    }


    @Override
    protected void makeError(RequestTaskErrorType error, int status) {
        super.makeError(error, status);
        if (delegate != null) {
            delegate.receiveError("mur/client/resetPassword", error, status);
        }
    }
}
