package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Colors the side bar stripes of one side of a two-sided diff by the line marker of each block;
 * swap exchanges the colors used for added and deleted lines, as the two sides see them mirrored.
 */
final class DiffColorProvider implements StripeColorProvider<LinkedBlock> {
    private final boolean swap;
    private final PositionIndex index;
    private final ColorScheme2 scm;

    public DiffColorProvider(boolean swap, @NotNull PositionIndex index, @NotNull ColorScheme2 scm) {
        this.swap = swap;
        this.index = index;
        this.scm = scm;
    }

    @Override
    public int getStart(LinkedBlock block) {
        // Blocks with no known position map to 0, giving an empty span from 0 to 0.
        Integer start = this.index.startOf(block);
        return start == null ? 0 : start.intValue();
    }

    @Override
    public int getEnd(LinkedBlock block) {
        Integer end = this.index.endOf(block);
        return end == null ? 0 : end.intValue();
    }

    @Override
    @Nullable
    public Color getColor(@NotNull LinkedBlock block) {
        // Same lines get no color; canUndo is true only for deleted lines.
        LineMarker marker = (LineMarker) block.getMarker();
        if (marker.isAdded()) {
            return this.swap ? this.scm.getAddedLineBackground() : this.scm.getRemovedLineBackground();
        }
        if (marker.canUndo()) {
            return this.swap ? this.scm.getRemovedLineBackground() : this.scm.getAddedLineBackground();
        }
        if (marker.isChanged()) {
            return this.scm.getBackgroundColor();
        }
        return null;
    }

    @Override
    @Nullable
    public Color getAlternateColor(@NotNull LinkedBlock block) {
        LineMarker marker = (LineMarker) block.getMarker();
        if (marker.isAdded()) {
            return this.swap ? this.scm.getAddedSectionBackground() : this.scm.getHeaderColor();
        }
        if (marker.canUndo()) {
            return this.swap ? this.scm.getHeaderColor() : this.scm.getAddedSectionBackground();
        }
        if (marker.isChanged()) {
            return this.scm.getModifiedSectionBackground();
        }
        return null;
    }
}
