/*
 * A table label column for completion items. Each row value is cast to CompletionItem, which
 * writes its own attributes for this column's index, while the label defaults to empty text.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class CompletionItemColumn extends LabelColumn {
    final boolean flagged;
    final int index;
    final TextKeyHandler keyHandler;

    CompletionItemColumn(TextKeyHandler keyHandler, String columnName, boolean flagged, int index) {
        super(columnName);
        this.keyHandler = keyHandler;
        this.flagged = flagged;
        this.index = index;
    }

    /**
     * Subclasses can override this to give a label; the default empty string shows no label text.
     */
    protected String computeItemLabel(@NotNull CompletionItem entry) {
        return "";
    }

    /**
     * Columns created with the flag set are right-aligned.
     */
    @Override
    public boolean isRightAligned() {
        return flagged;
    }

    protected void addItemText(@NotNull CompletionItem entry, @NotNull TextAttributes text) {
        entry.writeAttributes(index, text);
    }

    /**
     * Row values must be CompletionItem instances; any other type fails the cast here and in
     * computeLabel.
     */
    @Override
    protected void addText(@NotNull Object value, @NotNull TextAttributes text) {
        addItemText((CompletionItem) value, text);
    }

    @Override
    protected String computeLabel(@NotNull Object value) {
        return computeItemLabel((CompletionItem) value);
    }
}
