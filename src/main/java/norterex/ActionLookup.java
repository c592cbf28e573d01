/*
 * Looks up actions by id: find may return null, get must not, and keys lists the registered ids.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ActionLookup {
    @Nullable
    UiAction find(@NotNull ActionId id);

    @NotNull
    UiAction get(@NotNull ActionId id);

    @NotNull
    Set keys();
}
