/*
 * Fetches the data an app is built from: a view, the footer, the skin, the context, connector
 * settings, the MUR config and the endpoint config. Each method wraps the token in a header map
 * and calls the matching MobyRestService endpoint. It then composes RequestResultTransformer, so
 * subscribers get a parsed RequestResultVo or a MobyNetworkException. MobyServiceManager.init must
 * run first, because getInstance is called as soon as a method is invoked and throws otherwise.
 */
package com.zenravel.core.network.services;

import com.zenravel.client.android.mobyk.object.RequestResultVo;
import com.zenravel.core.network.manager.MobyServiceManager;
import com.zenravel.core.network.model.RequestResultTransformer;

import io.reactivex.Observable;

public class MobyLoadService extends MobyService {

    /**
     * Load a Module
     *  URL : view/client/getView
     * @param version Snapshot Uid
     */
    public Observable<RequestResultVo> loadModule(String token,int appUid, String version, String modId) {
        // modId is sent as viewUid and version as snapshot; loadModule(t, 12, "s1", "m3") requests
        // view/client/getView?appId=12&snapshot=s1&viewUid=m3.
        return  MobyServiceManager.getInstance().getRestService()
                                         .getView(getHeaderForToken(token),appUid,version,modId)
                                         .compose(new RequestResultTransformer());
    }

    /**
     * Load the app footer
     *  URL : view/client/getFooter
     * @param version Snapshot Uid
     */
    public Observable<RequestResultVo> loadFooter(String token, int appUid, String version) {
        // Same call shape as loadModule without a view id.
        return  MobyServiceManager.getInstance().getRestService()
                .getFooter(getHeaderForToken(token),appUid,version)
                .compose(new RequestResultTransformer());
    }




    /**
     * Load the Skin
     *  URL : skin/client/getSkin
     */
    public Observable<RequestResultVo> loadSkin(String token,int appUid, int skinId, int screenFormat) {
        // screenFormat is posted as the form field screenFormatType, with skinId beside it and
        // appUid in the query.
        return  MobyServiceManager.getInstance().getRestService()
                                         .getSkin(getHeaderForToken(token),appUid,skinId,screenFormat)
                                         .compose(new RequestResultTransformer());
    }



    /**
     * Load the Context
     *  URL : context/client/get
     * @param version Snapshot Uid
     */
    public Observable<RequestResultVo> loadContext(String token,int appUid, String version) {
        // version is sent as the snapshot query parameter, as in loadFooter.
        return  MobyServiceManager.getInstance().getRestService()
                                         .getAppContext(getHeaderForToken(token),appUid,version)
                                         .compose(new RequestResultTransformer());
    }

    /**
     * Load the settings of connector
     *  URL : connector/settings/setting
     */
    public Observable<RequestResultVo> loadConnectorSettings(String token,int appUid, int settingId) {
        // settingId is passed as an int query parameter.
        return  MobyServiceManager.getInstance().getRestService()
                                         .getConnectorSettings(getHeaderForToken(token),appUid,settingId)
                                         .compose(new RequestResultTransformer());
    }


    /**
     * Load the murconfig
     */
    public Observable<RequestResultVo> loadMurConfig(String token,int appUid) {
        // Hits mur/client/config, the same endpoint MobyMurService.murGetConfig uses.
        return  MobyServiceManager.getInstance().getRestService()
                                         .murGetConfig(getHeaderForToken(token),appUid)
                                         .compose(new RequestResultTransformer());
    }

    /**
     * Load the endpoint config
     */
    public Observable<RequestResultVo> loadEndpointConfig(String token,int appUid, String snapshothUid) {
        // snapshothUid is sent as the snapshot query parameter.
        return  MobyServiceManager.getInstance().getRestService()
                                         .getEndpointConfig(getHeaderForToken(token),appUid,snapshothUid)
                                         .compose(new RequestResultTransformer());
    }


}
