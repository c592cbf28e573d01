/*
 * Supplies stripe colours for rows identified by IndexedValue. The DiffLabelProvider computes a
 * MatchKind for each row, and TableRowColoring turns that kind, together with the owning view's
 * blame model, into a foreground or background colour. The untyped StripeColorProvider methods
 * cast their argument to IndexedValue and delegate, so an argument of any other type fails with a
 * ClassCastException.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RowColorProvider implements StripeColorProvider {
    private final DiffLabelProvider rules;

    public RowColorProvider(final BlameView owner, @NotNull final DiffLabelProvider rules) {
        this.owner = owner;
        this.rules = rules;
    }

    final BlameView owner;

    /**
     * A stripe covers a single row and starts at the value's index.
     */
    public int getRowIndex(IndexedValue n) {
        return n.getIndex();
    }

    /**
     * One past the start: a row at index 4 gives start 4 and end 5.
     */
    public int getNextRowIndex(IndexedValue n) {
        return n.getIndex() + 1;
    }

    @Nullable
    public Color getForeground(@NotNull final IndexedValue rowIdentity) {
        // A null match means the row gets no colour, so null is returned.
        final MatchKind match = rules.computeMatch(rowIdentity);
        return match != null ? TableRowColoring.colorFor(match, owner.blameModel, false, false) : null;
    }

    @Nullable
    public Color getBackground(@NotNull final IndexedValue rowIdentity) {
        // Same as getForeground, except that the last flag passed to colorFor is true.
        final MatchKind match = rules.computeMatch(rowIdentity);
        return match != null ? TableRowColoring.colorFor(match, owner.blameModel, false, true) : null;
    }

    @Nullable
    @Override
    public Color getColor(@NotNull final Object rowIdentity) {
        // The primary colour is the background; the alternate colour below is the foreground.
        return getBackground((IndexedValue)rowIdentity);
    }

    @Nullable
    @Override
    public Color getAlternateColor(@NotNull final Object rowIdentity) {
        return getForeground((IndexedValue)rowIdentity);
    }

    @Override
    public int getEnd(final Object rowIdentity) {
        return getNextRowIndex((IndexedValue)rowIdentity);
    }

    @Override
    public int getStart(final Object rowIdentity) {
        return getRowIndex((IndexedValue)rowIdentity);
    }
}
