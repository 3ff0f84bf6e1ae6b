/*
 * Reads the endpoint from the component factory for the Android context and passes it straight to
 * the listener's success, with no failure callback.
 */
package com.zenravel.core.data.task.impl.local;

import com.zenravel.client.android.mobyk.activity.IMobyContext;
import com.zenravel.client.android.mobyk.factory.ComponentFactory;
import com.zenravel.client.android.mobyk.factory.impl.ComponentFactoryV2;
import com.zenravel.client.android.mobyk.object.endpoint.EndpointVo;
import com.zenravel.core.data.task.ILoaderEndpointTask;

public class LocalLoaderEndpointTask implements ILoaderEndpointTask {
    
    

    @Override
    public void loadEndpoint(IMobyContext context, ILoaderEndpointTaskListener listener) {

        // The factory instance must be a ComponentFactoryV2, or this cast throws
        // ClassCastException.
        EndpointVo endpointVo = ((ComponentFactoryV2)ComponentFactory.getInstance()).getEndpointVo(context.getContext());
        listener.success(endpointVo);
    }
}
