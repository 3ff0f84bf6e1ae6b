/*
 * Posts a form request for a skin of an app and sends the raw result to the delegate under
 * SKIN_METHOD. The shorter loadSkin overload uses the builder base URL, and the longer one lets
 * the caller pick the base URL. The base-class response handling then calls makeSuccess or
 * makeError here.
 */
package com.zenravel.client.android.mobyk.services.requestManager;

import android.content.Context;
import android.util.Log;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;

@Deprecated
public class LoadSkinRequestTask extends MobyApiRequestTask {
    private static final String TAG = "LoadSkinRequestTask";


    public LoadSkinRequestTask(Context context) {
		super(context);
	}
	public void  loadSkin(int idApp, int idSkin, int flag)
    {
        // This uses the builder URL, not the API URL used by most request tasks.
        loadSkin(idApp, idSkin, flag, RequestTask.getApiBuilderUrl(getContext()));
    }
    public void  loadSkin(int idApp, int idSkin, int flag, String baseurl)
    {
        String urlRequest = new StringBuilder(baseurl)
                .append(SKIN_METHOD)
                .append("?appId=").append(idApp)
                .toString();


        HttpPost httpPost = new HttpPost(urlRequest);
        httpPost.setHeader("Content-Type","application/x-www-form-urlencoded");
        httpPost.setHeader("Accept","application/json");
        httpPost.setHeader(MobyKActivity.headerTokenKey, MobyKActivity.currentTokenAuth);

        // Both values are integers, so they need no URL-encoding. For example, skin 12 with flag 2
        // gives "skinId=12&screenFormatType=2".
        String dataPost = String.format("skinId=%d&screenFormatType=%d", idSkin, flag);

        try {
            HttpEntity httpEntity = new StringEntity(dataPost,"UTF-8");
            httpPost.setEntity(httpEntity);
            // The only exception caught is an unsupported encoding; in that case nothing is sent
            // and the delegate is not called.
            execute(httpPost);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "[loadSkin] Failed to loadskin  : " + idSkin, e);
        }


    }


    @Override
    protected void makeSuccess(Object obj) {
        super.makeSuccess(obj);
        if (delegate != null){
        	delegate.receiveResult(SKIN_METHOD, obj);
        }
    }
    
    @Override
    protected void makeError(RequestTaskErrorType error, int statusCode) {
        super.makeError(error, statusCode);
        if (delegate != null){
        	delegate.receiveError(SKIN_METHOD, error, statusCode);
        }
    }
}
