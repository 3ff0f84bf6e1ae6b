package com.zenravel.core.data.task;

import com.zenravel.client.android.mobyk.activity.IMobyContext;
import com.zenravel.client.android.mobyk.object.endpoint.EndpointVo;

/** Loads the endpoint configuration, from the local package or the platform. */
public interface ILoaderEndpointTask {

    /** Receives the loaded endpoint configuration or the error. */
    interface ILoaderEndpointTaskListener {
        void success(EndpointVo endpoint);

        void failed(Throwable error);
    }

    void loadEndpoint(IMobyContext context, ILoaderEndpointTaskListener listener);
}
