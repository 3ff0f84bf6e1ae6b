package com.zenravel.core.data.task;

import com.zenravel.client.android.mobyk.activity.IMobyContext;
import com.zenravel.connector.model.settings.Settings;

/** Loads a connector's settings by id, from the local package or the platform. */
public interface ILoaderConnectorSettingsTask {

    /** Receives the loaded settings or the error. */
    interface ILoaderSettingTaskListener {
        void success(Settings settings);

        void failed(Throwable error);
    }

    void loadConnectorSettings(IMobyContext context, int settingsId, ILoaderSettingTaskListener listener);
}
