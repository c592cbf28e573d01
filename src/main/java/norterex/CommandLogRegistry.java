package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Gives the command logs by their names.
 */
public interface CommandLogRegistry {
    @NotNull
    CommandLog getLog(@NotNull String name);
}
