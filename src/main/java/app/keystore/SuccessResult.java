package app.keystore;

/** The outcome of a task that reports to no callback: only whether it succeeded. */
public class SuccessResult implements TaskResult {
    private final boolean success;

    public SuccessResult(boolean success) {
        this.success = success;
    }

    @Override
    public boolean isSuccess() {
        return success;
    }

    @Override
    public void deliver() {
        // nobody waits for this result
    }
}
