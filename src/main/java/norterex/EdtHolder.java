package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Supplies a DialogParent and takes a non-null OperationResult2 task.
 */
public interface EdtHolder {
    @NotNull
    DialogParent asShellSource();

    void runOnShell(@NotNull OperationResult2 task);
}
