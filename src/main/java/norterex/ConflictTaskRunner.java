/*
 * Contract for running the dialog's final close task; IMMEDIATE simply runs it at once.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface ConflictTaskRunner {
    ConflictTaskRunner IMMEDIATE = new ImmediateConflictTaskRunner();

    void run(boolean closeView, @NotNull Runnable closeHandler, @NotNull DialogParent parent);

    void setup(@NotNull DialogParent parent);
}
