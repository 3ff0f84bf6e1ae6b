/*
 * Sends a mobyt to the API as JSON, either to the plain collect endpoint or, when a connector uid
 * is given, to the connector collect endpoint. Before sending, it adds the family id and, when
 * known, the user uid to the "mobyt" object. It also attaches a user cookie built from the session
 * passed to the constructor. Replies from both endpoints reach the delegate under
 * COLLECT_MOBYT_METHOD.
 */
package com.zenravel.client.android.mobyk.services.requestManager;

import android.content.Context;
import android.util.Log;

import com.zenravel.client.android.mobyk.activity.IMobyContext;
import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.object.mobyt.MobytVo;
import com.zenravel.client.android.mobyk.utils.PreferenceUtils;
import com.zenravel.client.android.mobyk.utils.RequestParamFactory;
import com.zenravel.connector.user.IUserSession;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectMobytRequestTask extends MobyApiRequestTask {
    private static final String TAG = "CollectMobytRequestTask";

    protected IUserSession userSession;

	public CollectMobytRequestTask(Context context, IUserSession userSession) {
		super(context);
		this.userSession = userSession;
	}


	/**
	 * Collect a Mobyt
	 *
	 * @param ctx moby context
	 * @param idApp the application id
	 * @param famId the mobyt family id
	 * @param userUid the users uid who send mobyt
	 * @param mobyt a MobytVo
	 * @param connectorUid the uid of the connector to send the mobyt to
     */
	public void collectMobyt(IMobyContext ctx, int idApp, int famId, String userUid, MobytVo mobyt, String connectorUid) {

		String urlRequest;
		String postRequest;
		try {
			
			JSONObject obj = mobyt.getJSON();

			// The stored user uid is used as a fallback only when both uids are null. A connector
			// send with no userUid carries no @userUid.
			if(userUid == null && connectorUid == null) {
				userUid = PreferenceUtils.getUserUid(getContext());
			}
			// If the JSON has no "mobyt" object, the error is only logged and the mobyt is sent
			// without @famId or @userUid.
			try {
				obj.getJSONObject("mobyt").put("@famId", famId);
				if(userUid != null) {
					obj.getJSONObject("mobyt").put("@userUid", userUid);
				}
			} catch (JSONException e1) {
				Log.e(TAG, "[collectMobyt] Failed to build Mobyt, appId : " + idApp + ", famId: " + famId + ", mobytJSON: " + obj, e1);
			}
			
			if (connectorUid != null) {
				urlRequest = new StringBuilder(RequestTask.getApiUrl(getContext())).append(CONNECTOR_COLLECT_METHOD).append("?appId=").append(idApp).toString();
				// The mobyt's JSON text is spliced into a request wrapper. substring(1) drops its
				// opening brace, its own closing brace closes "request", and the added "}" closes
				// the outer object. For example, conUid abc and {"mobyt":{...}} become {
				// "request":{"conUid": "abc","mobyt":{...}}}.
				postRequest = "{ \"request\":{\"conUid\": \"" + connectorUid +"\",";
				postRequest +=  obj.toString().substring(1) + "}";
			}else{
				urlRequest = new StringBuilder(RequestTask.getApiUrl(getContext())).append(COLLECT_MOBYT_METHOD).append("?appId=").append(idApp).toString();
				postRequest =  obj.toString();
			}


			HttpPost httpPost = new HttpPost(urlRequest);
			httpPost.setHeader("Accept","application/json");
			httpPost.setHeader("Content-Type","application/json");
			httpPost.setHeader(MobyKActivity.headerTokenKey, MobyKActivity.currentTokenAuth);

			//set cookie
			cookieAddInRequest = RequestParamFactory.buildMurUserCookie(httpPost.getURI().getHost(), userSession);

			HttpEntity httpEntity = new StringEntity(postRequest,"UTF-8");
			httpPost.setEntity(httpEntity);
			execute(httpPost);
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "[collectMobyt] Failed to collect Mobyt, appId : " + idApp + ", famId: " + famId + ", mobyt: " + mobyt, e);
		}

	}

	
	
    @Override
    protected void makeSuccess(Object obj) {
        super.makeSuccess(obj);
        if (delegate != null){
        	// The raw result object is passed on unchanged, whichever endpoint was used.
        	delegate.receiveResult(COLLECT_MOBYT_METHOD, obj);
        }
    }
    
    @Override
    protected void makeError(RequestTaskErrorType error, int statusCode) {
        super.makeError(error, statusCode);
        if (delegate != null){
        	delegate.receiveError(COLLECT_MOBYT_METHOD, error, statusCode);
        }
    }
	
}
