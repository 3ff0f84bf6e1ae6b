/*
 * Turns a task's outcome into a call on a MobileKeysCallback: success means no error was given,
 * and deliver picks the completed or failed callback from that.
 */
package app.keystore;

import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

/** Result for a MobileKeysCallback: completed, or failed with the ApiException as cause. */
public class CallbackResult implements TaskResult {
    private final MobileKeysCallback callback;
    private final ApiException error;

    public CallbackResult(MobileKeysCallback callback) {
        this(callback, null);
    }

    public CallbackResult(MobileKeysCallback callback, ApiException error) {
        this.callback = callback;
        this.error = error;
    }

    @Override
    public boolean isSuccess() { return error == null; }

    @Override
    public void deliver() {
        // With no callback, deliver does nothing, whether the task succeeded or failed.
        if (callback == null) {
            return;
        }
        if (error == null) {
            callback.handleMobileKeysTransactionCompleted();
        } else {
            // The ApiException's message is reused, and the exception is kept as the cause.
            callback.handleMobileKeysTransactionFailed(new MobileKeysException(error.getMessage(), error));
        }
    }
}
