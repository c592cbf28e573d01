package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A command context.
 */
public interface CommandContext2 {
    /**
     * The scheduler that runs the context's commands.
     */
    @Nullable
    TaskScheduler getSettings();
}
