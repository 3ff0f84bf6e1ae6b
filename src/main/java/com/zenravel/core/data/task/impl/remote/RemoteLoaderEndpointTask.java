/*
 * Requests the endpoint configuration for the context's application and snapshot uid, and delivers
 * it to a listener as an EndpointVo. The call runs on an RxJava io thread and reports on the
 * Android main thread. Network errors and JSON parsing errors both reach listener.failed, so a
 * caller sees exactly one of success or failed for each response.
 */
package com.zenravel.core.data.task.impl.remote;

import com.zenravel.client.android.mobyk.activity.IMobyContext;
import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.object.RequestResultVo;
import com.zenravel.client.android.mobyk.object.endpoint.EndpointVo;
import com.zenravel.core.data.task.ILoaderEndpointTask;
import com.zenravel.core.network.manager.MobyObserver;
import com.zenravel.core.network.model.MobyNetworkException;
import com.zenravel.core.network.services.MobyLoadService;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteLoaderEndpointTask implements ILoaderEndpointTask {

    @Override
    public void loadEndpoint(final IMobyContext context, final ILoaderEndpointTaskListener listener) {
        MobyObserver<Object> mobyObserver = new MobyObserver<Object>() {
            @Override
            public void onResult(Object obj) {
                try {
                    EndpointVo configVo = parseEndpointResponse((RequestResultVo) obj);
                    listener.success(configVo);
                } catch (JSONException e) {
                    listener.failed(e);
                }
            }

            @Override
            public void onError(MobyNetworkException e) {
                listener.failed(e);
            }

        };

        MobyLoadService mobyService = new MobyLoadService();
        Observable<RequestResultVo> observable = mobyService.loadEndpointConfig(MobyKActivity.currentTokenAuth, context.getApplicationId(), context.getSnapshotUid());
        // If the service returns no observable, nothing is subscribed and the listener is never
        // called.
        if (observable != null) {
            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(mobyObserver);
        }
    }

    private EndpointVo parseEndpointResponse(RequestResultVo result) throws JSONException {
        // Reads the "endpoint" object inside the result. A null result gives a null EndpointVo,
        // which is still passed to success, while a result without an "endpoint" key throws
        // JSONException, which onResult turns into failed.
        return result.getResult() != null ? new EndpointVo(((JSONObject) result.getResult()).getJSONObject("endpoint")) : null;
    }
}
