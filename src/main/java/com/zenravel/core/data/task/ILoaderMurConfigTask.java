package com.zenravel.core.data.task;

import com.zenravel.client.android.mobyk.activity.IMobyContext;
import com.zenravel.client.android.mobyk.object.auth.MurConfigVo;

/** Loads the sign-in (MUR) configuration, from the local package or the platform. */
public interface ILoaderMurConfigTask {

    /** Receives the loaded configuration or the error. */
    interface ILoaderMurConfigTaskListener {
        void success(MurConfigVo config);

        void failed(Throwable error);
    }

    void loadMurConfig(IMobyContext context, ILoaderMurConfigTaskListener listener);
}
