/*
 * Runs each ApiRequest on the given Executor, then posts its TaskResult to the main looper.
 */
package app.keystore;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/** Runs the SDK's requests one after another off the caller's thread and delivers each result on the main thread. */
public class ExecutorWrapper {
    private final Executor executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ExecutorWrapper(Executor executor) {
        this.executor = executor;
    }

    public void submit(final ApiRequest request, final Runnable onSuccess) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // execute runs on the executor's thread, never on the main thread.
                final TaskResult result = request.execute();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // onSuccess is optional and runs only for a successful result, always
                        // before deliver, so it runs ahead of the result's own callback.
                        if (result.isSuccess() && onSuccess != null) {
                            onSuccess.run();
                        }
                        result.deliver();
                    }
                });
            }
        });
    }
}
