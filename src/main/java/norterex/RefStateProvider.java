/*
 * Per-item visibility, per-group state and expansion, loading into a RefState, and change
 * listeners.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface RefStateProvider {
    boolean isItemVisible(@NotNull TreeItem2 item);

    Boolean refState(@NotNull GroupItem ref);

    boolean isRefExpanded(@NotNull GroupItem ref);

    void loadStates(@NotNull RefState state);

    void addListener(@NotNull DateChangeListener listener);
}
