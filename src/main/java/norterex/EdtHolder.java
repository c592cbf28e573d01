package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Supplies a DialogParent and takes a non-null OperationResult2 task.
 */
public interface EdtHolder extends ActionCallback {
    @NotNull
    DialogParent getExecutor();

    void setTask(@NotNull OperationResult2 task);
}
