package app.keystore;

/** The outcome of an ApiRequest; deliver hands it to whoever waits for it. */
public interface TaskResult {
    boolean isSuccess();

    void deliver();
}
