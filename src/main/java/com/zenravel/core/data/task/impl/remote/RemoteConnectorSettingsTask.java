/*
 * Fetches a connector's settings for the context's application and a given settings id, and hands
 * them to a listener as a Settings object. The request is built by MobyLoadService with the static
 * auth token held in MobyKActivity. It runs on an RxJava io thread and is observed on the Android
 * main thread, so both listener callbacks run there.
 */
package com.zenravel.core.data.task.impl.remote;

import com.zenravel.appconnector.settings.JsonSettings;
import com.zenravel.client.android.mobyk.activity.IMobyContext;
import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.object.RequestResultVo;
import com.zenravel.client.android.mobyk.utils.CustomProperties;
import com.zenravel.connector.model.settings.Settings;
import com.zenravel.core.data.task.ILoaderConnectorSettingsTask;
import com.zenravel.core.network.manager.MobyObserver;
import com.zenravel.core.network.model.MobyNetworkException;
import com.zenravel.core.network.services.MobyLoadService;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

public class RemoteConnectorSettingsTask implements ILoaderConnectorSettingsTask {

    @Override
    public void loadConnectorSettings(final IMobyContext context, int settingsId, final ILoaderSettingTaskListener listener) {
        MobyObserver<Object> mobyObserver = new MobyObserver<Object>() {
            @Override
            public void onResult(Object obj) {
                // The raw result is cast to RequestResultVo and turned into Settings before
                // success is called; network errors skip parsing and go straight to failed.
                listener.success(parseSettingsResponse((RequestResultVo) obj));
            }

            @Override
            public void onError(MobyNetworkException e) {
                listener.failed(e);
            }

        };

        MobyLoadService mobyService = new MobyLoadService();
        Observable<RequestResultVo> observable = mobyService.loadConnectorSettings(MobyKActivity.currentTokenAuth, context.getApplicationId(), settingsId);
        // With no observable, no request is sent and neither listener callback ever runs.
        if (observable != null) {
            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(mobyObserver);
        }
    }

    /**
     * Expects getResult() to hold a JSONObject, which is wrapped in JsonSettings together with the
     * custom settings taken from CustomProperties.
     */
    private Settings parseSettingsResponse(RequestResultVo requestResult) {
        JSONObject obj = (JSONObject) requestResult.getResult();
        return new JsonSettings(obj, CustomProperties.getInstance().getCustomSettings());
    }
}
