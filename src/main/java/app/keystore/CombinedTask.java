package app.keystore;

import java.util.List;

/**
 * Runs several sub-tasks in sequence and stops at the first unsuccessful result
 */
public class CombinedTask  implements ApiRequest {
    private final List<ApiRequest> subTasks;

    public CombinedTask(List<ApiRequest> subTasks) {
        // At least one sub-task guarantees execute returns a result, never null.
        if (subTasks.isEmpty()) {
            throw new IllegalStateException("Combined task bust have at least one sub-task");
        }
        this.subTasks = subTasks;
    }

    @Override
    public TaskResult execute() {
        TaskResult result = null;
        for (ApiRequest task : subTasks) {
            result = task.execute();
            if (!result.isSuccess()) {
                // Stop at the first failure
                break;
            }
        }
        // Either the first failing result or, if all succeed, the last sub-task's result.
        return result;
    }
}
