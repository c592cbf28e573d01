package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An implementation registers action ids with their names and gives back a builder for the
 * shortcut and icon.
 */
public interface ShortcutRegistrar {
    /** Creates a new builder for the given action id and name. */
    @NotNull
    ShortcutBuilder createBuilder(@NotNull ActionId id, @NotNull String name);
}
