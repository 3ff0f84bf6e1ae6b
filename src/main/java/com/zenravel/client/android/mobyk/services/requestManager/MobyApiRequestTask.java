/*
 * Base for API request tasks: it parses the response string into a RequestResultVo envelope. A
 * successful envelope's payload goes to makeSuccess. An unsuccessful envelope or a null response
 * goes to makeError as INTERNAL_ERROR, and unparseable JSON goes as PARSE_ERROR.
 */
package com.zenravel.client.android.mobyk.services.requestManager;

import android.content.Context;
import android.util.Log;

import com.zenravel.client.android.mobyk.object.RequestResultVo;

import org.json.JSONException;
import org.json.JSONObject;

public class MobyApiRequestTask extends RequestTask {
	private static final String TAG = "MobyApiRequestTask";

	public MobyApiRequestTask(Context context) {
		super(context);
	}
	
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// A null result reaches the else branch and is reported as INTERNAL_ERROR with the stored
		// status code.
		if(result != null){
			try {
				RequestResultVo requestResult = new RequestResultVo(new JSONObject(result));
				if(requestResult.isSuccess()){
					makeSuccess(requestResult.getResult());
				}else{
					makeError(RequestTaskErrorType.INTERNAL_ERROR, this.getStatusCode());
				}
			} catch (JSONException e) {
				Log.e(TAG, "[onPostExecute] Failed to build RequestResultVo, result : " + result, e);
				makeError(RequestTaskErrorType.PARSE_ERROR, this.getStatusCode());
			}
		}else{
			makeError(RequestTaskErrorType.INTERNAL_ERROR, this.getStatusCode());
		}
	}

}
