package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Tells which changes, those in the index or those in the working tree, a view shows.
 */
public interface ChangeInfo {
    @NotNull
    ChangeScope getScope();
}
