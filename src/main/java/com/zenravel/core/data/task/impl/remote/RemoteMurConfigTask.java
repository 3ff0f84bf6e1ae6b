/*
 * Fetches the MUR configuration for the current application over the network and passes the parsed
 * result to a listener. loadMurConfig builds an observer that sends a parsed MurConfigVo to
 * listener.success, and sends both JSON parsing errors and network errors to listener.failed. It
 * then asks MobyLoadService for the request observable, runs it on the IO scheduler and delivers
 * its results on the Android main thread. The auth token is read from MobyKActivity's static
 * currentTokenAuth each time the method is called.
 */
package com.zenravel.core.data.task.impl.remote;

import com.zenravel.client.android.mobyk.activity.IMobyContext;
import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.factory.impl.MurFactory;
import com.zenravel.client.android.mobyk.object.RequestResultVo;
import com.zenravel.client.android.mobyk.object.auth.MurConfigVo;
import com.zenravel.core.data.task.ILoaderMurConfigTask;
import com.zenravel.core.network.manager.MobyObserver;
import com.zenravel.core.network.model.MobyNetworkException;
import com.zenravel.core.network.services.MobyLoadService;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loader MurConfig
 */
public class RemoteMurConfigTask implements ILoaderMurConfigTask {

    /**
     * Load MurConfig
     */
    @Override
    public void loadMurConfig(IMobyContext context, final ILoaderMurConfigTaskListener listener) {

        MobyObserver mobyObserver = new MobyObserver() {
            @Override
            public void onResult(Object result) {
                try {
                    // A JSONException thrown while building the config goes to failed instead of
                    // success.
                    MurConfigVo configVo = parseSettingsResponse((RequestResultVo) result);
                    listener.success(configVo);
                } catch (JSONException e) {
                    listener.failed(e);
                }
            }

            @Override
            public void onError(MobyNetworkException error) {
                listener.failed(error);
            }

        };

        MobyLoadService mobyService = new MobyLoadService();
        Observable<RequestResultVo> observable = mobyService.loadMurConfig(MobyKActivity.currentTokenAuth, context.getApplicationId());

        // If the service returns no observable, nothing is subscribed, so neither listener
        // callback is ever called.
        if (observable != null) {
            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(mobyObserver);
        }

    }


    private MurConfigVo parseSettingsResponse(RequestResultVo result) throws JSONException {
        // The request result must hold a JSONObject for this cast; a JSONException from
        // generateConfig reaches the observer's catch.
        return MurFactory.generateConfig((JSONObject) result.getResult());
    }
}
