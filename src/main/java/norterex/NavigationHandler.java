package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Told when the user moves to the previous or the next change of a changes view.
 */
@FunctionalInterface
public interface NavigationHandler {
    void navigate(@NotNull NavigationEvent event);
}
