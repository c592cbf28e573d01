/*
 * Checks that the task and the parent are not null, then runs the task on the calling thread
 * before returning.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Default {@code ConflictTaskRunner} that runs the task directly.
 */
final class ImmediateConflictTaskRunner implements ConflictTaskRunner {
    ImmediateConflictTaskRunner() {
    }

    @Override
    public void run(boolean closeView, @NotNull Runnable taskHandler, @NotNull DialogParent parentHandler) {
        if (taskHandler == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        if (parentHandler == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        }
        // ConflictSolverDialog passes its base-class close as the task, so with this runner the
        // window closes before run returns.
        taskHandler.run();
    }

    @Override
    public void setup(@NotNull DialogParent parent) {
        if (parent == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
    }
}
