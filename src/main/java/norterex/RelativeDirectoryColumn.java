/*
 * Defines a column that labels each row with its revision parent's path relative to the root,
 * truncating long tooltips in the middle; a null parent fails in Assertions.checkNotNull.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class RelativeDirectoryColumn extends LabelColumn {

    public RelativeDirectoryColumn() {
        super("Relative Directory");
        setTooltipSource(TextTruncator.middle);
    }

    @Override
    @Nullable
    protected String computeLabel(@NotNull Object context) {
        // The path must be non-null here.
        return Assertions.checkNotNull(((SelectionContext) context).getRevision().getParent()).toRelativeString();
    }
}
