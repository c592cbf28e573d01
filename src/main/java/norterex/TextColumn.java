/*
 * Column whose cell text and sort key both come from computeText. getLabel bypasses the builder
 * path of AbstractColumn and returns the text, passed through TextUtils.nullToEmpty. paintCell
 * writes getTooltip's result as link data, and the default returns null. compareTexts is final, so
 * a subclass that overrides compareWithOrder can still fall back to the text order.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class TextColumn extends AbstractColumn {

    protected TextColumn(final String label) {
        super(label);
    }

    @Override
    @NotNull
    public final String getLabel(@NotNull final Object node) {
        // Overrides the builder-based label, so addText is not involved here.
        return TextUtils.nullToEmpty(computeText(node));
    }

    @Nullable
    public abstract String computeText(@NotNull Object node);

    @Nullable
    protected String getTooltip(final Object node) {
        return null;
    }

    @Override
    protected void addText(@NotNull final Object node, @NotNull final TextAttributes text) {
        text.setLinkData(this.computeText(node));
    }

    @Override
    public void paintCell(@NotNull final Object node, final int rowIndex, @NotNull final TextAttributes text) {
        text.setLinkData(this.getTooltip(node));
    }

    /**
     * Rows are ordered by their texts, see compareTexts.
     */
    @Override
    public int compareWithOrder(@NotNull final Object node1, @NotNull final Object node2, final boolean ascending) {
        return this.compareTexts(node1, node2, ascending);
    }

    protected final int compareTexts(@NotNull final Object node1, @NotNull final Object node2, final boolean ascending) {
        final String text1 = this.computeText(node1);
        final String text2 = this.computeText(node2);
        // The same reference, including two null texts, compares equal without further work.
        if (text1 == text2) {
            return 0;
        }

        // Null ordering comes from compareNulls and ignores ascending.
        final int result = Comparisons.compareNulls(text1, text2);
        if (result != 0) {
            return result;
        }

        // Only the natural text comparison is flipped by the sort direction.
        return Comparisons.applyOrder(Comparisons.compareNaturally(text1, text2), ascending);
    }
}
