package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Decides where dragged items may go and carries out the move or the drop.
 */
public interface DropPolicy {
    /**
     * Whether the items may be moved to the row given by the mouse info.
     */
    boolean canMoveTo(@NotNull List source, int mouseInfo);

    void moveTo(@NotNull List source, int mouseInfo);

    /**
     * Whether the items may be dropped at the row given by the mouse info and the x position.
     */
    boolean canDropAt(@NotNull List source, int mouseInfo, int x);

    void dropAt(@NotNull List objects, int mouseInfo, int x);
}
