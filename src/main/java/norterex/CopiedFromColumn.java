/*
 * Table column labelled Copied From. For a changed file it shows the path the file was copied
 * from, as a relative string, with TextTruncator.middle as its tooltip source.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CopiedFromColumn extends LabelColumn {
    public CopiedFromColumn() {
        super("Copied From");
        this.setTooltipSource(TextTruncator.middle);
    }

    @Nullable
    protected String getCopySource(@NotNull SelectionContext selection) {
        if (selection == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            UnixPath parent = selection.getParentRevision();
            // The parent path is the copy source; without one, the label is null rather than an
            // empty string.
            return parent == null ? null : PathUtils2.toRelativeString(parent);
        }
    }

    @Override
    @Nullable
    protected String computeLabel(@NotNull Object o) {
        if (o == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            return this.getCopySource((SelectionContext) o);
        }
    }
}
