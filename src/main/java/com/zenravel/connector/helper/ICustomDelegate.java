/*
 * Per-form hooks, keyed by form uid, over the parameters of a connector call and its result;
 * ArgumentsBuilder calls only modifyContext and uses the returned map as its final arguments.
 */
package com.zenravel.connector.helper;

import android.content.Context;

import com.zenravel.connector.model.pojo.response.MakeResponse;
import com.zenravel.connector.user.IUserSession;

import java.util.HashMap;

public interface ICustomDelegate {
     /**
      * allContext holds the gathered request values; out holds the resolved parameters.
      */
     HashMap<String,Object> modifyContext(Context ctx,String formUid, HashMap<String,Object>  allContext, HashMap<String,Object>  out);

     void updateHeaderParams(String formUid,HashMap<String,String> params);

     void updateQueryParams(String formUid,HashMap<String,Object> params);

     void updateFormParams(String formUid,HashMap<String,Object> params);

     MakeResponse updateResult(String formUid,HashMap<String,Object> params, String result,MakeResponse response);

     String makeCall(String formUid, HashMap<String, Object> context, IUserSession userSession);


}
