/*
 * Exposes one MUR login call that puts the token in the header map and parses the reply through
 * RequestResultTransformer, the same path as MobyMurService.murLogin.
 */
package com.zenravel.core.network.services;

import com.zenravel.client.android.mobyk.object.RequestResultVo;
import com.zenravel.core.network.manager.MobyServiceManager;
import com.zenravel.core.network.model.RequestResultTransformer;

import io.reactivex.Observable;

public class MobyDrupalService extends MobyService{




    /**
     * MUR login
     */
    public Observable<RequestResultVo> murLogin(String token, int appUid, String login, String pass) {
        // getInstance runs when this method is called, not on subscribe, so it throws
        // IllegalStateException at once unless MobyServiceManager.init has run.
        return  MobyServiceManager.getInstance().getRestService()
                      .murLogin(getHeaderForToken(token),appUid,login,pass)
                      .compose(new RequestResultTransformer());
    }


}
