package app.keystore;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Runs the BLE layer's tasks one after another on a looper: posted now, after a delay, or
 * cancelled while still waiting.
 */
public class TaskExecutor extends Handler implements Executor {

    public TaskExecutor(Looper looper) {
        super(looper);
    }

    public void cancel(Runnable task) {
        removeCallbacks(task);
    }

    @Override
    public void execute(Runnable task) {
        post(task);
    }

    public void submit(Runnable task) {
        post(task);
    }
}
