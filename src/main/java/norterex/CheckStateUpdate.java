package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Collects the check states to set on tree items; null stands for the mixed state.
 */
public interface CheckStateUpdate {
    void setItemState(@NotNull TreeItem2 item, @Nullable Boolean state);
}
