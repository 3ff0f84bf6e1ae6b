/*
 * Sends a POST that asks the API for up to ten autocomplete suggestions for one field of an app,
 * and hands the "value" array from the reply to the delegate under AUTOCOMPLETE_METHOD.
 * MobyApiRequestTask.onPostExecute checks the reply envelope and then calls makeSuccess or
 * makeError here. If the payload has no "value" array, makeSuccess sends it on to makeError as a
 * PARSE_ERROR, so the delegate gets an error in place of a result.
 */
package com.zenravel.client.android.mobyk.services.requestManager;

import android.content.Context;
import android.util.Log;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AutoCompleteRequestManager extends MobyApiRequestTask {
	private static final String TAG = "AutoCompleteRequestMgr";

	public AutoCompleteRequestManager(Context context) {
		super(context);
	}
	
	/**
	 * get auto complete list of keywords
	 *
	 * @param idApp application id
	 * @param field field id
	 * @param str usertyped keywords
	 */
    public void getAutoCompleteList(int idApp, int field ,String str){
        String urlRequest;
        try {
        	// The appId goes in the query string, while the field, keyword and limit go in the
        	// JSON body.
        	urlRequest = new StringBuilder(RequestTask.getApiUrl(getContext())).append(AUTOCOMPLETE_METHOD).append("?appId=").append(idApp).toString();
        	
        	HttpPost httpPost = new HttpPost(urlRequest);
            httpPost.setHeader("Accept","application/json");
            httpPost.setHeader("Content-Type","application/json");
            // The token is read from MobyKActivity's static fields when the request is built, so
            // it must be set before this call.
            httpPost.setHeader(MobyKActivity.headerTokenKey, MobyKActivity.currentTokenAuth);

            // the keyword is quoted so that user input cannot break the JSON body
            String postRequest = "{\"Autocomplete\": {\"field\":" + field + ",\"keyword\":" + JSONObject.quote(str) + ",\"max\":10}}";

            // If UTF-8 were unsupported, the catch below only logs the failure: nothing is sent
            // and the delegate gets no callback.
            httpPost.setEntity(new StringEntity(postRequest,"UTF-8"));
            
            execute(httpPost);
        } catch (UnsupportedEncodingException e) {
			Log.e(TAG, "[getAutoCompleteList] Failed to get auto complete, appId: " + idApp + ", fieldId: " + field + ", str: " + str, e);
        }
    }

    @Override
    protected void makeSuccess(Object obj) {
        super.makeSuccess(obj);
        if (delegate != null){
        	try {
        		// The payload must be a JSON object holding a "value" array, for example
        		// {"value":["paris","parma"]}, and only that array reaches the delegate.
        		JSONArray values = ((JSONObject) obj).getJSONArray("value");
        		delegate.receiveResult(AUTOCOMPLETE_METHOD, values);
        	} catch (JSONException e) {
        		Log.e(TAG, "[makeSuccess] Failed to get value on obj : " + obj);
        		// The reply itself was a success, so the status code passed here is that
        		// response's code and not an HTTP failure code.
        		makeError(RequestTaskErrorType.PARSE_ERROR, getStatusCode());
        	}
        }
    }

    @Override
    protected void makeError(RequestTaskErrorType error, int statusCode) {
        super.makeError(error, statusCode);
        if (delegate != null){
        	delegate.receiveError(AUTOCOMPLETE_METHOD, error, statusCode);
        }
    }
	
}
