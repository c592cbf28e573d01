/*
 * Typed column: the subclass turns a row into a nullable label through computeLabel. addText
 * writes that label as link data. Sorting compares labels, with rows cast to T without a check.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class LabelColumn<T> extends AbstractColumn {

    protected LabelColumn(final String name) {
        super(name);
    }

    @Nullable
    protected abstract String computeLabel(@NotNull T value);

    @Override
    protected void addText(@NotNull final Object row, @NotNull final TextAttributes left) {
        left.setLinkData(this.computeLabel((T) row));
    }

    @Override
    public int compareWithOrder(@NotNull final Object row, @NotNull final Object item, final boolean right) {
        final String item1 = this.computeLabel((T) row);
        final String item2 = this.computeLabel((T) item);
        // The same reference, including both null, is equal. When only one label is null,
        // compareNulls decides, and the ascending flag is not applied. Null placement therefore
        // stays the same in both sort directions.
        if (item1 == item2) {
            return 0;
        }

        final int value = Comparisons.compareNulls(item1, item2);
        if (value != 0) {
            return value;
        }

        return Comparisons.applyOrder(Comparisons.compareNaturally(item1, item2), right);
    }
}
