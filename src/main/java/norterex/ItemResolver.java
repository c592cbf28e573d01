package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Resolves the items that a change list panel shows.
 */
public interface ItemResolver {
    /**
     * The icon shown for the given row.
     */
    @NotNull
    Drawable resolve(@NotNull ListItem2 item);
}
