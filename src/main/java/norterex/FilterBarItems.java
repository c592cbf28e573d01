package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Collects the actions a filter bar shows.
 */
public interface FilterBarItems {
    void add(@NotNull UiAction action);

    /**
     * Removes all actions.
     */
    void reset();
}
