package norterex;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Helps a layout manager to distribute available space (width or height) among multiple
 * child items of same orientation proportional to their relative weights, the item
 * can be anything (Control, TableColumn etc.).
 */
public abstract class WeightedSizeDistributor {

    private final int         gap;


    @NotNull
    protected abstract List getItems();
    protected abstract int getSize(@NotNull Object item);
    protected abstract int getWeight(@NotNull Object item);
    protected abstract void setSize(@NotNull Object item, int size);



    /**
     * Gap is the space between two neighbouring items and must be positive.
     */
    protected WeightedSizeDistributor(int gap)
    {
        this.gap = gap;
        Assertions.check(gap > 0);
    }


    /**
     * Computes minimum total size of the list of items. The size is
     * the sum of all item sizes + (n - 1) gaps.
     */
    public int computeTotalSize()
    {
        List widthList = getItems();

        if (widthList.isEmpty())
            return 0;

        int w = 0;
        for (Iterator i = widthList.iterator(); i.hasNext();)
        {
            Object div = i.next();
            w += getSize(div);
        }

        // add width for gaps
        w += (widthList.size() - 1) * gap;
        return w;
    }

    /**
     * Distributes the total width of this composite among the child controls preserving
     * their relative widths and fitting into the target width.
     */
    public int[] distribute(int targetWidth)
    {
        List widthList = getItems();

        if (widthList.isEmpty())
            return new int[0];

        // get minimum child widths
        int[] w = getSizes(widthList);

        // available width without sashes
        int sum = sumSizes(w);
        // Never smaller than the sum of minimums; with items 50 and 30, gap 3 and target 100, 97
        // is available and 17 is spare.
        int availableWidth = Math.max(sum, targetWidth - (w.length - 1) * gap);

        // subtract and calculate spare width
        int spareWidth = availableWidth - sum;
        Assertions.check(spareWidth >= 0);

        if (spareWidth == 0)
            return w;

        // determine weight for distributing spare space
        int total = totalWeight(widthList);
        boolean useWidth = false;
        // With all weights 0, every item counts as weight 1 so the space is shared equally.
        if (total == 0) {
            // no weights: distribute equally
            total = widthList.size();
            useWidth = true;
        }

        // distribute width according to weight
        int[] newWidth = new int[w.length];
        // Whole available width is shared by weight, but each item keeps at least its minimum, so
        // the sum can overshoot.
        spareWidth = availableWidth;

        int computedSpareWidth;
        do
        {
            int toDistribute = spareWidth;
            computedSpareWidth = 0;

            for (int i = 0; i < w.length; i++)
            {
                Object div = widthList.get(i);
                int weight = useWidth ? 1 : getWeightChecked(div);
                int width = weight * toDistribute / total;
                int target = w[i];
                if (width > target)
                    newWidth[i] = width;
                else
                    newWidth[i] = target;

                computedSpareWidth += newWidth[i];
            }

            if (computedSpareWidth == availableWidth)
            {
                // hit the balance
                return newWidth;
            }

            if (computedSpareWidth < availableWidth)
                break;

            // we've distributed more lengths than available; try again with less
            spareWidth -= computedSpareWidth - availableWidth;
        }
        while (spareWidth > 0);

        // still remaining: distribute 1 px over controls as best as possible
        int remaining = availableWidth - computedSpareWidth;
        Assertions.check(remaining > 0);
        // Rounding down loses less than one pixel per item, so fewer pixels than items remain.
        Assertions.check(remaining < widthList.size());

        // sort indexes by (1) distance from the requested share, (2) descending weight and (3) descending index
        Integer[] indexes = new Integer[newWidth.length];
        for (int i = 0; i < indexes.length; i++)
        {
            indexes[i] = Integer.valueOf(i);
        }

        final int total2 = total;
        final boolean useWidth2 = useWidth;
        // Extra pixels go first to items furthest below their weighted share, then to heavier
        // items, then to later indexes.
        Arrays.sort(indexes, (i, j) ->
        {
            int i1 = i.intValue();
            int i2 = j.intValue();

            int weight1 = useWidth2 ? 1 : getWeightChecked(widthList.get(i1));
            int weight2 = useWidth2 ? 1 : getWeightChecked(widthList.get(i2));

            int distance1 = Math.abs((newWidth[i1] + 1) * total2 - weight1 * availableWidth);
            int distance2 = Math.abs((newWidth[i2] + 1) * total2 - weight2 * availableWidth);

            int diff = Comparisons.compareInts(distance1, distance2);
            if (diff != 0)
                return diff;

            diff = -Comparisons.compareInts(weight1, weight2);
            if (diff != 0)
                return diff;

            return -Comparisons.compareInts(i1, i2);
        });

        for (int i = 0; i < remaining; i++)
        {
            int index = indexes[i].intValue();
            newWidth[index]++;
        }

        Assertions.check(sumSizes(newWidth) == availableWidth);
        return newWidth;
    }

    /**
     * Sizes and controls correspond by index; every size must be positive and becomes the item's
     * stored size.
     */
    public void applySizes(int[] widths, List controlList) {
        Assertions.check(controlList.size() == widths.length);

        for (int i = 0; i < widths.length; i++)
        {
            Object div = controlList.get(i);

            int size = widths[i];
            Assertions.check(size > 0);

            setSize(div, size);
        }
    }


    /**
     * Moves one particular sash by a given delta and takes the space from the
     * neighbouring items, not below their minimum sizes.
     */
    public int[] moveSash(int sashIndex, int delta, @NotNull int[] itemWiths) {
        // A sash lies between item sashIndex and sashIndex + 1, so at least two items are needed.
        Assertions.check(itemWiths.length > 1);
        Assertions.check(sashIndex >= 0);
        Assertions.check(sashIndex < itemWiths.length - 1);

        List widthList = getItems();

        int[] minWidth = getSizes(widthList);

        if (delta > 0)
        {
            // Growing the left item takes space from items to the right in turn, each down to its
            // minimum; delta that cannot be absorbed is dropped.
            for (int i = sashIndex + 1; delta > 0 && i < itemWiths.length; i++)
            {
                int available = itemWiths[i];
                int minimum = minWidth[i];

                int width = Math.min(available - minimum, delta);
                if (width > 0)
                {
                    itemWiths[i] -= width;
                    itemWiths[sashIndex] += width;
                    delta -= width;
                }
            }
        }
        else if (delta < 0)
        {
            delta = -delta;
            int i;

            // Dragging left takes space from the left item and further left ones in turn and gives
            // it to the item right of the sash.
            for (i = sashIndex; delta > 0 && i >= 0; i--)
            {
                int available = itemWiths[i];
                int minimum = minWidth[i];

                int width = Math.min(available - minimum, delta);
                if (width > 0)
                {
                    itemWiths[i] -= width;
                    itemWiths[sashIndex + 1] += width;
                    delta -= width;
                }
            }
        }

        applySizes(itemWiths, widthList);
        return itemWiths;
    }

    private int[] getSizes(List widthList)
    {
        int[] w = new int[widthList.size()];
        for (int i = 0; i < w.length; i++)
        {
            Object div = widthList.get(i);
            w[i] = getSize(div);
        }
        return w;
    }

    private int sumSizes(int[] w )
    {
        // Callers check for an empty list first.
        Assertions.check(w.length > 0);

        int sum = 0;
        for (int width : w)
            sum += width;
        return sum;
    }

    private int totalWeight(List widthList)
    {
        int total = 0;
        for (Iterator i = widthList.iterator(); i.hasNext();)
        {
            Object div = i.next();
            total += getWeightChecked(div);
        }
        return total;
    }

    private int getWeightChecked(Object item)
    {
        int weight = getWeight(item);
        Assertions.check(weight >= 0, "weight must be >= 0");
        return weight;
    }


}
