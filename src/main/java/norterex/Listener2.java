/*
 * A callback that receives a non-null MissingRepositoryAction event.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface Listener2 {
    void onEvent(@NotNull MissingRepositoryAction event);
}
