/*
 * Holds the login and listing calls. authenticate and authenticate2 send no header map, so they
 * work without a token header. getSnapshotList and getAppList attach the token header, and all
 * four parse replies through RequestResultTransformer.
 */
package com.zenravel.core.network.services;

import com.zenravel.client.android.mobyk.object.RequestResultVo;
import com.zenravel.core.network.manager.MobyServiceManager;
import com.zenravel.core.network.model.RequestResultTransformer;

import io.reactivex.Observable;

public class MobyViewerService extends MobyService{

    /**
     * API to authentificate using Moby Authentification
     * URL : authentificate/login
     */
    public Observable<RequestResultVo> authenticate(String token) {
        // The token goes in the form body as "token", not in the token header.
        return  MobyServiceManager.getInstance().getRestService()
                      .authentificate(token)
                      .compose(new RequestResultTransformer());
    }



    /**
     * API to authentificate
     * URL : authentificate/login2
     */
    public Observable<RequestResultVo> authenticate2(String login,String password,String tokenSource) {
        // tokenSource is posted as the form field "source" along with login and password.
        return  MobyServiceManager.getInstance().getRestService()
                                         .authentificate2(login,password,tokenSource)
                                         .compose(new RequestResultTransformer());
    }


    /**
     * Get the list of Version
     * URL : version/snapshot/list
     */
    public Observable<RequestResultVo> getSnapshotList(String token,int appUid){
        // The state field is fixed to "ALL", so callers cannot choose another state; appUid goes
        // in the query.
        return  MobyServiceManager.getInstance().getRestService()
                                         .getSnapshotList(getHeaderForToken(token),appUid,"ALL")
                                         .compose(new RequestResultTransformer());
    }



    /**
     * Get the AppList
     */
    public Observable<RequestResultVo> getAppList(String token,int protocol, int start, int max){
        // protocol, start and max are forwarded unchanged as form fields, and no appId is sent.
        return  MobyServiceManager.getInstance().getRestService()
                                         .getAppList(getHeaderForToken(token),protocol,start,max)
                                         .compose(new RequestResultTransformer());
    }

}
