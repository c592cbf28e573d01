/*
 * Lets a caller run an action for an optional preference category against a dialog parent, and
 * schedule a task.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ActionHandler {
    void execute(@Nullable PreferenceCategory categ, @NotNull DialogParent dialog);

    void schedule(Runnable task);
}
