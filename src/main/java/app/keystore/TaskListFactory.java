/*
 * Builds KeyCheckTask instances for two cases: emptyResult chains key storage, credential store
 * and service checks with no callback, while loadApplications runs only a CallbackTask for the
 * device info and reports to the given callback.
 */
package app.keystore;

import android.content.Context;

import com.assaabloy.mobilekeys.api.ApplicationProperty;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;

import java.util.Arrays;
import java.util.List;
import java.util.Queue;

public class TaskListFactory extends ApplicationLoader {
    private final Context context;

    public TaskListFactory(final Context context) {
        this.context = context;
    }

    @Override
    public KeyCheckTask emptyResult() {
        return new KeyCheckTask(Arrays.<KeyCheck>asList(new KeyStorage(context), new CredentialStore(context),
                new ServiceTask(context)), null);
    }

    @Override
    public KeyCheckTask loadApplications(MobileKeysCallback mobileKeysCallback,
                                         HttpClient openHttpsConnection,
                                         LoadSettings loadSettings,
                                         DeviceInfo deviceInfo,
                                         Queue<PendingAction> actionQueue,
                                         List<ApplicationProperty> missingProperties) {
        // The HTTP client, load settings, action queue and missing properties are accepted but not
        // used here.
        return new KeyCheckTask(Arrays.<KeyCheck>asList(new CallbackTask(deviceInfo)), mobileKeysCallback);
    }
}
