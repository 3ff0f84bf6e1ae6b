/*
 * Sends a connector search to the remote API as one JSON POST and hands it to the inherited
 * execute. getMobyts puts appId, start and max in the query string and serializes the connector
 * action with the current pagination token as the body. It then adds the auth token header and a
 * user cookie before executing. The token comes from the constructor and can be replaced with
 * setTokenPaginate before a later call.
 */
package com.zenravel.client.android.mobyk.services.requestManager.connector;

import android.content.Context;
import android.util.Log;

import com.zenravel.client.android.mobyk.activity.IMobyContext;
import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.object.action.connector.ConnectorAction;
import com.zenravel.client.android.mobyk.object.mobyt.RequestParamsVo;
import com.zenravel.client.android.mobyk.services.requestManager.MobytRequestTask;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTask;
import com.zenravel.client.android.mobyk.utils.ConnectorUtils;
import com.zenravel.client.android.mobyk.utils.RequestParamFactory;
import com.zenravel.connector.user.IUserSession;

import java.io.UnsupportedEncodingException;

import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Executes a connector search through the remote API
 */
public class MobytSearchConnectorRequestTask extends MobytRequestTask {

    private static final String TAG = "MobytSearchConnector";
    private String tokenPaginate;
    private IUserSession userSession;

    public MobytSearchConnectorRequestTask(Context context, String tokenPag, IUserSession userSession) {
        super(context);
        this.tokenPaginate = tokenPag;
        this.userSession = userSession;
    }

    @Override
    public void getMobyts(IMobyContext context, RequestParamsVo params) {
        int appId = params.getAppId();

        // buildConnector request
        String urlRequest = RequestTask.getApiUrl(getContext()) + "connector/search";
        // Example: appId 3, start 0, max 20 appends "?appId=3&start=0&max=20" to the
        // connector/search URL.
        urlRequest += "?appId=" + appId + "&start=" + params.getStart() + "&max=" + params.getMax();
        ConnectorAction connectorAction = params.getRequest().getConnectorAction();

        // Set JSON Request params
        String jsonRequest = "";
        try {
            JSONObject json = ConnectorUtils.buildConnectorJson(connectorAction, getTokenPaginate());
            jsonRequest = json.toString();
        } catch (JSONException e) {
            // On a JSON build failure only a log is written; jsonRequest stays empty and the POST
            // is still sent.
            Log.e(TAG, "[getMobyts] Failed to build ConnectorJson", e);
        }
        Log.d(TAG, "JSON Request: " + jsonRequest);

        HttpPost httppost = new HttpPost(urlRequest);
        httppost.setHeader("Accept", "application/json;");
        httppost.setHeader(MobyKActivity.headerTokenKey, MobyKActivity.currentTokenAuth);
        httppost.setHeader("Content-Type", "application/json;");

        // The inherited cookieAddInRequest is assigned from the host of the built URL and the user
        // session, before execute is called.
        cookieAddInRequest = RequestParamFactory.buildMurUserCookie(
                httppost.getURI().getHost(), userSession);

        try {
            // Add the Json string in the request
            httppost.setEntity(new StringEntity(jsonRequest, "UTF-8"));
            // execute
            execute(new HttpUriRequest[]{httppost});
        } catch (UnsupportedEncodingException e) {
            // An unsupported encoding is reported to the caller as PARSE_ERROR with the current
            // status code.
            e.printStackTrace();
            makeError(RequestTask.RequestTaskErrorType.PARSE_ERROR, getStatusCode());
        } catch (ParseException e) {
            // A ParseException is only printed, so makeError is not called here.
            e.printStackTrace();
        }
    }

    /**
     * The new token is read by getTokenPaginate when the next request body is built.
     */
    public void setTokenPaginate(String tokenPag) {
        this.tokenPaginate = tokenPag;
    }

    public String getTokenPaginate() {
        return tokenPaginate;
    }
}
