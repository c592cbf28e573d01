package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A painted area of a blame row that reacts to the mouse: the row, the line and node it stands
 * for, and its horizontal extent, startX inside and endX outside.
 */
public final class CellHit {
    @NotNull
    public final StateItem row;
    @Nullable
    public final FileLine line;
    @Nullable
    public final DockTreeNode node;
    public final int startX;
    public final int endX;

    public CellHit(@NotNull StateItem row, @Nullable FileLine line, @Nullable DockTreeNode node, int startX, int endX) {
        this.row = row;
        this.line = line;
        this.node = node;
        this.startX = startX;
        this.endX = endX;
    }
}
