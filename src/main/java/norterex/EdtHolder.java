package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Supplies a DialogParent and takes a non-null EdtResult task.
 */
public interface EdtHolder {
    @NotNull
    DialogParent asShellSource();

    void runOnShell(@NotNull EdtResult task);
}
