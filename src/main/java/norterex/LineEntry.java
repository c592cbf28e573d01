package norterex;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * A line of a compared text (a blame line or a line of the compared version), with the
 * word-level ranges that the line diff found in it.
 */
public class LineEntry extends ItemValue {
    @Nullable
    private List ranges;

    /**
     * The word-level ranges of this line; null when the line has no match.
     */
    @Nullable
    public List getRelatedItems() {
        return this.ranges;
    }

    public void setRanges(@Nullable List ranges) {
        this.ranges = ranges;
    }
}
