/*
 * Callback that DockControl's tab listener invokes after it hides an available item in response to
 * a tab event of type 21.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface DockLayoutListener {
    void onControlShown(@NotNull OptionItem dockable);
}
