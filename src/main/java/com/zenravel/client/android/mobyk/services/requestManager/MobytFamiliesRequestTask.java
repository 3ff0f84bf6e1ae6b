/*
 * Fetches the mobyt families of an app with a GET to the builder URL and parses the payload into a
 * MobytFamiliesVo for the delegate under FAMILLY_METHOD. A payload that fails to parse is only
 * logged. makeError only calls the base class, so errors are not passed to the delegate here.
 */
package com.zenravel.client.android.mobyk.services.requestManager;

import android.content.Context;
import android.util.Log;

import com.zenravel.appconnector.model.mobyt.family.MobytFamiliesVo;
import com.zenravel.client.android.mobyk.activity.MobyKActivity;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONException;
import org.json.JSONObject;

public class MobytFamiliesRequestTask extends MobyApiRequestTask {
    private static final String TAG = "MobytFamiliesTask";

    public MobytFamiliesRequestTask(Context context) {
        super(context);
    }

    /**
     * @param idApp application id to fetch for
     */
    public void listMobytFamilies(Integer idApp) {

        // The idApp is appended as is, so a null Integer puts the text "null" into the query.
        String urlRequest = new StringBuilder(RequestTask.getApiBuilderUrl(getContext())).append(FAMILLY_METHOD).append("?appId=").append(idApp).toString();

        // HttpGets stuffs
        HttpGet httpGet = new HttpGet(urlRequest);
        httpGet.setHeader("Content-Type","application/json");
        httpGet.setHeader("Accept","application/json");
        httpGet.setHeader(MobyKActivity.headerTokenKey, MobyKActivity.currentTokenAuth);
        try {
            // Any exception thrown while starting the request is turned into a PARSE_ERROR through
            // makeError.
            execute(httpGet);
        } catch (Exception e) {
            Log.e(TAG, "[listMobytFamilies] Failed to get mobyt families, appId : " + idApp, e);
            makeError(RequestTaskErrorType.PARSE_ERROR, this.getStatusCode());
        }

    }


    @Override
    protected void makeSuccess(Object obj) {
        super.makeSuccess(obj);
        if (delegate != null){
            try {
                // Using toString and re-parsing accepts the payload either as a JSONObject or as
                // its JSON text.
                MobytFamiliesVo mobytFamiliesListVo = new MobytFamiliesVo(new JSONObject(obj.toString()));
                delegate.receiveResult(FAMILLY_METHOD, mobytFamiliesListVo);

            } catch (JSONException e) {
                Log.e(TAG, "[makeSuccess] Failed to build mobyt families, obj : " + obj, e);
            }
        }
    }

    @Override
    protected void makeError(RequestTaskErrorType error, int statusCode) {
        super.makeError(error, statusCode);
    }
}
