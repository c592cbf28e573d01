package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Puts the filter options of a filter bar into the items it shows.
 */
public abstract class Configurer {
    public abstract void configure(@NotNull FilterBarItems items);
}
