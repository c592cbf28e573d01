/*
 * Defines a "Copied from" label column whose text is the commit path of a file change without its
 * leading slash, or null when the commit has no path; tooltips truncate in the middle.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FileChangeCopiedFromColumn extends LabelColumn {
    public FileChangeCopiedFromColumn() {
        super("Copied from");
        setTooltipSource(TextTruncator.middle);
    }

    @Nullable
    protected String copiedFromText(@NotNull FileChange node) {
        UnixPath path = node.getCommit().getPath();
        return path != null ? path.withoutLeadingSlash() : null;
    }

    @Nullable
    protected String computeLabel(@NotNull Object value) {
        return copiedFromText((FileChange)value);
    }
}
