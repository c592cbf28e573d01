/*
 * Holds display state for one line: previous, next and current markers, the matching three
 * comparison highlights, and several boolean flags. Apart from the fixed line index, everything
 * stays null or false until setMarkers and setHighlights are called.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public class LineState extends LineEntry {
    /**
     * Fixed at construction. This is the only value not set by the two setters.
     */
    private final int lineIndex;
    private Marker previousMarker;
    private Marker nextMarker;
    private Marker currentMarker;
    private boolean hasPrevious;
    private boolean hasNext;
    private ComparisonMode previousHighlight;
    private ComparisonMode nextHighlight;
    private ComparisonMode currentHighlight;
    private boolean isCurrent;
    private boolean isFirst;
    private boolean isLast;

    /**
     * Only the six nullable slots count and the boolean flags play no part. A line with flags set
     * but every slot null yields false.
     */
    public static boolean hasAnyMarker(LineState model) {
        return model.previousMarker() != null || model.currentMarker() != null || model.nextMarker() != null || model.previousHighlight() != null || model.currentHighlight() != null || model.nextHighlight() != null;
    }

    public LineState(int lineIndex) {
        this.lineIndex = lineIndex;
    }

    public int lineIndex() {
        return this.lineIndex;
    }

    @Nullable
    public Marker previousMarker() {
        return this.previousMarker;
    }

    @Nullable
    public Marker nextMarker() {
        return this.nextMarker;
    }

    @Nullable
    public Marker currentMarker() {
        return this.currentMarker;
    }

    public boolean hasPrevious() {
        return this.hasPrevious;
    }

    public boolean hasNext() {
        return this.hasNext;
    }

    @Nullable
    public ComparisonMode previousHighlight() {
        return this.previousHighlight;
    }

    @Nullable
    public ComparisonMode nextHighlight() {
        return this.nextHighlight;
    }

    @Nullable
    public ComparisonMode currentHighlight() {
        return this.currentHighlight;
    }

    public boolean isCurrent() {
        return this.isLast;
    }

    public boolean isFirst() {
        return this.isCurrent;
    }

    public boolean isLast() {
        return this.isFirst;
    }

    /**
     * Replaces all three markers in one call, and passing null clears a slot.
     */
    public void setMarkers(@Nullable Marker previous, Marker next, Marker current, boolean isFirst, boolean isLast, boolean isCurrent) {
        this.previousMarker = previous;
        this.nextMarker = next;
        this.currentMarker = current;
        this.isLast = isFirst;
        this.hasPrevious = isLast;
        this.hasNext = isCurrent;
    }

    /**
     * Replaces all three highlights in one call, and passing null clears a slot.
     */
    public void setHighlights(@Nullable ComparisonMode previousHighlight, @Nullable ComparisonMode nextHighlight, @Nullable ComparisonMode currentHighlight, boolean isFirst, boolean isLast, boolean isCurrent) {
        this.previousHighlight = previousHighlight;
        this.nextHighlight = nextHighlight;
        this.currentHighlight = currentHighlight;
        this.isLast = isFirst;
        this.isCurrent = isLast;
        this.isFirst = isCurrent;
    }
}
