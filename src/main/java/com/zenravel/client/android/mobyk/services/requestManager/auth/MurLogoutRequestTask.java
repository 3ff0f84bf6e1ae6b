/*
 * Ends a session with a GET to mur/client/logout, passing appId and ssid in the query string and
 * the shared token header from MobyKActivity. logout builds and starts the request. The base class
 * then calls makeSuccess or makeError, which forward the outcome to the delegate under the logout
 * path.
 */
package com.zenravel.client.android.mobyk.services.requestManager.auth;

import android.content.Context;
import android.net.Uri;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.services.requestManager.MobyApiRequestTask;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTask;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class MurLogoutRequestTask extends MobyApiRequestTask {

    public MurLogoutRequestTask(Context context) {
        super(context);
    }

    public void logout(int appId, String ssid) {
        // Uri.encode percent-escapes the ssid, so characters such as & or = cannot split the query
        // into extra parameters.
        String urlRequest = new StringBuilder(RequestTask.getApiUrl(getContext()))
                .append("mur/client/logout")
                .append("?appId=").append(appId)
                .append("&ssid=").append(Uri.encode(ssid)).toString();

        HttpUriRequest request = new HttpGet(urlRequest);
        request.setHeader("Accept", "application/json");
        // The request has no body, but this Content-Type header is sent anyway.
        request.setHeader("Content-Type", "text/html; charset=utf-8");
        request.setHeader(MobyKActivity.headerTokenKey, MobyKActivity.currentTokenAuth );
        execute(request);
    }


    @Override
    protected void makeSuccess(Object json) {
        super.makeSuccess(json);
        if (delegate != null) {
            // The delegate gets whatever the base class parsed from the reply, keyed by the logout
            // path.
            delegate.receiveResult("mur/client/logout", json);
        }
    }


    @Override
    protected void makeError(RequestTaskErrorType error, int status) {
        super.makeError(error, status);
        if (delegate != null) {
            delegate.receiveError("mur/client/logout", error, status);
        }
    }
}
