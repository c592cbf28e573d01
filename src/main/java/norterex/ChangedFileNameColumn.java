/*
 * Defines a table column that shows a changed file's name, sorts rows by that name in natural
 * order and picks a status icon from the row's change type. Every row object is cast to
 * SelectionContext, so the column only accepts rows of that type and throws ClassCastException on
 * any other.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ChangedFileNameColumn extends AbstractColumn {

    public ChangedFileNameColumn() {
        super("Name");
        setTooltipSource(TextTruncator.END);
    }

    @Override
    public int compareWithOrder(@NotNull Object first, @NotNull Object second, boolean ascending) {
        // Each row is keyed by its revision's name, and the natural comparison result is then
        // passed through applyOrder with the ascending flag.
        return Comparisons.applyOrder(Comparisons.compareNaturally(getSortKey((SelectionContext) first), getSortKey((SelectionContext) second)), ascending);
    }

    @Override
    protected void addText(@NotNull Object context, @NotNull TextAttributes message) {
        // The cell's link data is that same name, so the link and the sort key always agree.
        message.setLinkData(getSortKey((SelectionContext) context));
    }

    @Override
    @Nullable
    public Drawable isValid(@NotNull Object context) {
        return mapIcon(((SelectionContext) context).getChangeType()).getIcon();
    }

    private String getSortKey(SelectionContext context) {
        return context.getRevision().getName();
    }

    /**
     * Each of the six FileState values maps to its own icon kind; any other value, null included,
     * throws AppException carrying the value's text, such as "null".
     */
    private StatusIconKind mapIcon(FileState changeType) {
        if (changeType == FileState.Clean) return StatusIconKind.CLEAN;
        if (changeType == FileState.Modified) return StatusIconKind.MODIFIED;
        if (changeType == FileState.Added) return StatusIconKind.ADDED;
        if (changeType == FileState.Removed) return StatusIconKind.REMOVED;
        if (changeType == FileState.Renamed) return StatusIconKind.RENAMED;
        if (changeType == FileState.Copied) return StatusIconKind.COPIED;
        throw new AppException(String.valueOf(changeType));
    }
}
