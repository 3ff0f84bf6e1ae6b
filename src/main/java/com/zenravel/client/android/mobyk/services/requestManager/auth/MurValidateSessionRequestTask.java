/*
 * Checks whether a session is still valid with a GET to mur/client/session, passing appId and the
 * URI-encoded ssid in the query string. validateSession builds and starts the request. The base
 * class then calls makeSuccess or makeError, which forward the outcome to the delegate under the
 * session path. No checked exception can arise here, so there is no try block.
 */
package com.zenravel.client.android.mobyk.services.requestManager.auth;

import android.content.Context;
import android.net.Uri;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.services.requestManager.MobyApiRequestTask;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTask;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class MurValidateSessionRequestTask extends MobyApiRequestTask {



    public MurValidateSessionRequestTask(Context context) {
        super(context);
    }

    public void validateSession(int appId, String ssid) {
        // Uri.encode keeps characters such as & or = in the ssid from breaking the query string.
        String urlRequest = new StringBuilder(RequestTask.getApiUrl(getContext()))
                .append("mur/client/session")
                .append("?appId=").append(appId)
                .append("&ssid=").append(Uri.encode(ssid)).toString();

        HttpUriRequest request = new HttpGet(urlRequest);
        request.setHeader("Accept", "application/json");
        request.setHeader("Content-Type", "text/html; charset=utf-8");
        // The token header value is static state shared by all request tasks, read when this
        // request is built.
        request.setHeader(MobyKActivity.headerTokenKey, MobyKActivity.currentTokenAuth );
        execute(request);
    }


    @Override
    protected void makeSuccess(Object json) {
        super.makeSuccess(json);
        if (delegate != null) {
            // The link and unlink tasks use this same key, so a delegate cannot tell these replies
            // apart by key alone.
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
