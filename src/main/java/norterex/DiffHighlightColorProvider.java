/*
 * Supplies stripe positions and colors for diff nodes. Positions come from the shared
 * PositionIndex, and colors are picked from the color scheme by the node's ChangeKind, with the
 * swap flag exchanging which scheme color added and removed nodes receive.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class DiffHighlightColorProvider implements StripeColorProvider<DiffNode> {
    private final boolean swap;
    private final PositionIndex impl;
    private final ColorScheme2 scm;

    public DiffHighlightColorProvider(boolean swap, PositionIndex impl, ColorScheme2 scm) {
        this.swap = swap;
        this.impl = impl;
        this.scm = scm;
    }

    @Override
    public int getStart(DiffNode node) {
        // A node unknown to the index yields null, which is reported as position 0.
        Integer start = this.impl.startOf(node);
        return start == null ? 0 : start.intValue();
    }

    @Override
    public int getEnd(DiffNode node) {
        Integer end = this.impl.endOf(node);
        return end == null ? 0 : end.intValue();
    }

    @Override
    @Nullable
    public Color getColor(@NotNull DiffNode node) {
        // Assumes every node's item is a ChangeKind; any other item type throws ClassCastException
        // here.
        ChangeKind kind = (ChangeKind) node.getItem();
        if (kind.isAdded()) {
            // With swap false an added node gets the removed-line background and a REMOVED node
            // (canUndo) gets the added-line one; swap true reverses this.
            return this.swap ? this.scm.getAddedLineBackground() : this.scm.getRemovedLineBackground();
        }
        if (kind.canUndo()) {
            return this.swap ? this.scm.getRemovedLineBackground() : this.scm.getAddedLineBackground();
        }
        if (kind.isChanged()) {
            return this.scm.getBackgroundColor();
        }
        if (kind.isConflicted()) {
            return this.scm.getPrimaryBackground();
        }
        // Only EQUAL reaches here, and it gets no color.
        return null;
    }

    @Override
    @Nullable
    public Color getAlternateColor(@NotNull DiffNode node) {
        ChangeKind kind = (ChangeKind) node.getItem();
        if (kind.isAdded()) {
            return this.swap ? this.scm.getAddedSectionBackground() : this.scm.getHeaderColor();
        }
        if (kind.canUndo()) {
            return this.swap ? this.scm.getHeaderColor() : this.scm.getAddedSectionBackground();
        }
        if (kind.isChanged()) {
            return this.scm.getModifiedSectionBackground();
        }
        if (kind.isConflicted()) {
            return this.scm.getPrimaryBackgroundHighlight();
        }
        return null;
    }
}
