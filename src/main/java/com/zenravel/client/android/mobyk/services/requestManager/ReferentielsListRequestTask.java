/*
 * Fetches the full list of forms for an application with an authenticated GET and passes the
 * result, unconverted, to the delegate under REFERENTIELS_METHOD.
 */
package com.zenravel.client.android.mobyk.services.requestManager;

import android.content.Context;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;

import org.apache.http.client.methods.HttpGet;

public class ReferentielsListRequestTask extends MobyApiRequestTask {

    public ReferentielsListRequestTask(Context c) {
        super(c);
    }

    public void getReferentiels(int appId) {
        StringBuilder sb = new StringBuilder(getApiUrl(getContext())).append(REFERENTIELS_METHOD);
        // appId is the only query parameter, so appId 12 gives ".../form/listAll?appId=12".
        sb.append("?appId=").append(appId);
        String url = sb.toString();
        HttpGet get = new HttpGet(url);
        get.setHeader("Accept", "application/json");
        get.setHeader("Content-Type", "text/html; charset=utf-8");
        get.setHeader(MobyKActivity.headerTokenKey, MobyKActivity.currentTokenAuth);
        execute(get);
    }

    @Override
    protected void makeSuccess(Object result) {
        super.makeSuccess(result);
        if (delegate != null) {
            delegate.receiveResult(REFERENTIELS_METHOD, result);
        }
    }

    @Override
    protected void makeError(RequestTaskErrorType type, int statusCode) {
        // Errors go straight to the delegate, and the base makeError is not called here.
        if (delegate != null) {
            delegate.receiveError(REFERENTIELS_METHOD, type, statusCode);
        }
    }
}
