/*
 * Loads connector settings by id from local storage through ConnectorUtils and reports them to the
 * listener.
 */
package com.zenravel.core.data.task.impl.local;

import com.zenravel.client.android.mobyk.activity.IMobyContext;
import com.zenravel.client.android.mobyk.exception.MobyKException;
import com.zenravel.client.android.mobyk.utils.ConnectorUtils;
import com.zenravel.connector.model.settings.Settings;
import com.zenravel.core.data.task.ILoaderConnectorSettingsTask;

public class LocalConnectorSettingsTask implements ILoaderConnectorSettingsTask {

    @Override
    public void loadConnectorSettings(IMobyContext context, int settingId, ILoaderSettingTaskListener listener) {

        try {
            Settings settingsLocal = ConnectorUtils.loadSettingService(context.getContext(), settingId);
            if (settingsLocal != null ) {
                listener.success(settingsLocal);
            } else {
                // A null lookup is turned into a MobyKException so it reaches the listener's
                // failed through the same catch as a load error.
                throw new MobyKException("Settings not found");
            }
        } catch (MobyKException e) {
            listener.failed(e);
        }
    }
}
