/*
 * Declares key-based operations: opening a link, looking up a nullable string, and registering a
 * MenuBuilder with a Control.
 */
package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ActionRegistry {
    void openLink(@NotNull String key);

    @Nullable
    String lookup(@NotNull String key);

    void register(@NotNull String key, @NotNull MenuBuilder menuBuilder, @NotNull Control control);
}
