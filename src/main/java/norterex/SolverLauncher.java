/*
 * Starts a solver save for the sides that changed; the callback reports its progress back to the
 * controller.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface SolverLauncher {
    void launch(boolean indexChanged, boolean workTreeChanged, DialogParent dialogParent, @NotNull ConflictCallback callback);
}
