package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The texts of the apply actions of a merge view that moves changes between its panes for a
 * purpose, as the Index Editor does (unstage, discard, stage), in place of the built-in "Apply ..."
 * texts. A null text leaves that action without a menu entry.
 */
public final class LineActions {
    /** Taking an inner-line difference, a line or a selection from the left pane into the middle. */
    @Nullable
    public final String innerLineToMiddle;
    @Nullable
    public final String lineToMiddle;
    @Nullable
    public final String selectionToMiddle;

    /** Taking an inner-line difference, a line or a selection from the middle pane into the right. */
    @Nullable
    public final String innerLineToRight;
    @Nullable
    public final String lineLabel;
    @Nullable
    public final String selectionLabel;

    /** Taking an inner-line difference, a line or a selection from the right pane into the middle. */
    @Nullable
    public final String innerLineLabel;
    @Nullable
    public final String otherLineToMiddle;
    @Nullable
    public final String otherSelectionToMiddle;

    public LineActions(@Nullable String innerLineToMiddle, @Nullable String lineToMiddle, @Nullable String selectionToMiddle,
                       @Nullable String innerLineToRight, @Nullable String lineToRight, @Nullable String selectionToRight,
                       @Nullable String otherInnerLineToMiddle, @Nullable String otherLineToMiddle, @Nullable String otherSelectionToMiddle) {
        this.innerLineToMiddle = innerLineToMiddle;
        this.lineToMiddle = lineToMiddle;
        this.selectionToMiddle = selectionToMiddle;
        this.innerLineToRight = innerLineToRight;
        this.lineLabel = lineToRight;
        this.selectionLabel = selectionToRight;
        this.innerLineLabel = otherInnerLineToMiddle;
        this.otherLineToMiddle = otherLineToMiddle;
        this.otherSelectionToMiddle = otherSelectionToMiddle;
    }
}
