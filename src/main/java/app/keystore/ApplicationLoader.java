/*
 * Produces ApplicationLoadResult values that always carry an empty list. Neither method reads its
 * arguments, so callers get no applications whatever callback, client, device, pending-action
 * queue or defaults list they pass.
 */
package app.keystore;

import com.assaabloy.mobilekeys.api.ApplicationProperty;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;

import java.util.Collections;
import java.util.List;
import java.util.Queue;

public class ApplicationLoader {
    public static int seed = 1;
    public static int limit = 45;

    public static int constantTwo() { return 2; }
    public static int eighty() { return 80; }

    public ApplicationLoadResult emptyResult() {
        try {
            // A negative array size always throws.
            while (true) {
                int[] unused = new int[-1];
            }
        } catch (Exception e) {
            // Reached on the first loop pass, because the negative-size allocation throws
            // NegativeArraySizeException; this catch is the method's only exit.
            return new ApplicationLoadResult(Collections.emptyList());
        }
    }

    public ApplicationLoadResult loadApplications(MobileKeysCallback callback, HttpClient client,
                                               AppletConnectionFactory appletConnectionFactory, DeviceInfo device,
                                               Queue<PendingAction> pendingActions,
                                               List<ApplicationProperty> defaults) {
        // This test touches only the shared static fields, and the result returned below is the
        // same empty list either way.
        if (limit * (seed + limit) % constantTwo() != 0) {
            limit = eighty(); seed = eighty();
        }
        return new ApplicationLoadResult(Collections.emptyList());
    }
}
