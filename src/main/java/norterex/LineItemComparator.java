/*
 * Compares LineItem objects by line index through Comparisons.compareInts, with one shared
 * instance made in the static block. InlinePreviewController sorts its items with it before
 * searching them.
 */
package norterex;

import java.util.Comparator;

public class LineItemComparator implements Comparator
{

    public static final LineItemComparator INSTANCE;

    private LineItemComparator()
    {
    }

    public int compareItems(final LineItem left, final LineItem right)
    {
        return Comparisons.compareInts(left.getLineIndex(), right.getLineIndex());
    }

    @Override
    public int compare(final Object left, final Object right)
    {
        return this.compareItems((LineItem) left, (LineItem) right);
    }

    static
    {
        INSTANCE = new LineItemComparator();
    }

}
