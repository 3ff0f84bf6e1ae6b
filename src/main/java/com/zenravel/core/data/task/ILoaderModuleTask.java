package com.zenravel.core.data.task;

import com.zenravel.client.android.mobyk.activity.IMobyContext;
import com.zenravel.client.android.mobyk.object.modules.ModuleVo;

/** Loads a module description, from the local package or the platform. */
public interface ILoaderModuleTask {

    /** Receives the loaded module or the error. */
    interface ILoaderModuleTaskListener {
        void success(ModuleVo module);

        void failed(Throwable error);
    }

    void loadModule(IMobyContext context, String modId, ILoaderModuleTaskListener listener);

    void loadFooterModule(IMobyContext context, ILoaderModuleTaskListener listener);

    void loadBodyModule(IMobyContext context, String modId, ILoaderModuleTaskListener listener);
}
