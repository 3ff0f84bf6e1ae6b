/*
 * Base for the service classes. It builds the per-call token header map and offers generic get and
 * post calls that run any URL through a caller-supplied transformer.
 */
package com.zenravel.core.network.services;

import com.zenravel.core.network.manager.MobyServiceManager;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;

public class MobyService {

    public Map<String, String> getHeaderForToken(String token){
        Map<String, String> headerParms = new HashMap<>();
        // The key is the static headerTokenKey stored by MobyServiceManager.init, so init must run
        // before any call.
        headerParms.put(MobyServiceManager.headerTokenKey, token);
        return headerParms;
    }


    /**
     * postParams goes out as the raw body under a form-urlencoded Content-Type, so it must already
     * be encoded.
     */
    public Observable<Object> post(String url, Map<String, String> headerParams, String postParams, ObservableTransformer<Response<String>,Object> transformer){
        return MobyServiceManager.getInstance().getRestService().post(url,headerParams,postParams).compose(transformer);
    }

    public Observable<Object> get(String url, Map<String, String> headerParams, String queryParams, ObservableTransformer<Response<String>,Object> transformer){
        if (queryParams != null && !queryParams.isEmpty()) {
            // Appends with "&" if the URL already has a query, else "?": "a/b?x=1" with "y=2"
            // becomes "a/b?x=1&y=2", and "a/b" becomes "a/b?y=2"; the text is added as given.
            url = url + (url.contains("?") ? "&" : "?") + queryParams;
        }
        return MobyServiceManager.getInstance().getRestService().get(url,headerParams).compose(transformer);
    }
}
