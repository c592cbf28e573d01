package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A command context.
 */
public interface CommandContext2 {
    /**
     * The settings the context's commands run with; each kind of context narrows the type.
     */
    @Nullable
    Object getSettings();
}
