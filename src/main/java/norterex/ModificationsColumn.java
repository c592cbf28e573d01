/*
 * Table column that shows a region's changed, inserted and deleted line counts as colored text
 * such as "~2 +3 -1". Each part uses a faded version of the matching background color from the
 * scheme. Sorting does not use the counts: rows are compared by ref name with the parent-first
 * path order. The flag then sets the direction.
 */
package norterex;

public class ModificationsColumn extends AbstractColumn {

    private final DiffColorScheme settings;

    public ModificationsColumn(final DiffColorScheme settings) {
        super("Modifications");

        this.settings = settings;
    }

    /**
     * Counts of zero are skipped. Example: 0 changed, 3 inserted, 2 deleted gives "+3 -2", and all
     * zero leaves the row empty.
     */
    protected void appendDiffStats(@org.jetbrains.annotations.NotNull final ConflictRegion region, @org.jetbrains.annotations.NotNull final TextAttributes row) {
        if (region == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (row == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        final int modifiedLines = region.getChangedLines();
        if (modifiedLines > 0) {
            row.appendColored("~" + modifiedLines, new ColorSpec(fadeColor(this.settings.getBackgroundModified())));
        }
        final int addedLines = region.getInsertedLines();
        if (addedLines > 0) {
            // A single space is added as a separator only when the row already has text, so a
            // leading part never starts with a space.
            if (row.getLength() > 0) row.setLinkData(" ");
            row.appendColored("+" + addedLines, new ColorSpec(fadeColor(this.settings.getBackgroundAdded())));
        }
        final int removedLines = region.getDeletedLines();
        if (removedLines > 0) {
            if (row.getLength() > 0) row.setLinkData(" ");
            row.appendColored("-" + removedLines, new ColorSpec(fadeColor(this.settings.getBackgroundRemoved())));
        }
    }

    /**
     * Compares by ref name with PathComparator.PARENT_FIRST; the counts play no part in sorting.
     */
    public int compareStats(@org.jetbrains.annotations.NotNull final ConflictRegion region, @org.jetbrains.annotations.NotNull final ConflictRegion object, final boolean ascending) {
        if (region == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (object == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        final int comparison = PathComparator.PARENT_FIRST.compareKeys(region.getRefName(), object.getRefName());
        // applyOrder applies the ascending flag to the raw comparison.
        return Comparisons.applyOrder(comparison, ascending);
    }

    /**
     * Moves each color component six times further away from white.
     */
    private static RgbColor fadeColor(final RgbColor color) {
        /* Get the packed color */
        final int packed = color.getPacked();
        /* Unpack the color for each component */
        final int r = (packed >> 16);
        // The green and blue parts are masked to their low eight bits.
        final int g = ((packed >> 8) & 0xff);
        final int b = packed & 0xff;
        /* Scale the distance from white */
        final int fr = Math.max(0, 255 - ((255 - r) * 6));
        // The distance from 255 is multiplied by six and clamped at zero. Example: 240 gives 255 -
        // 15*6 = 165, and 200 gives 255 - 330, clamped to 0.
        final int fg = Math.max(0, 255 - ((255 - g) * 6));
        final int fb = Math.max(0, 255 - ((255 - b) * 6));
        /* Join the colors */
        return new RgbColor(fr, fg, fb);
    }

    /**
     * Casts the node to ConflictRegion, so any other node type throws ClassCastException.
     */
    @Override
    protected void addText(@org.jetbrains.annotations.NotNull final Object node, @org.jetbrains.annotations.NotNull final TextAttributes row) {
        if (node == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (row == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        this.appendDiffStats((ConflictRegion)node, row);
    }

    /**
     * Both objects are cast to ConflictRegion before being compared by ref name.
     */
    @Override
    public int compareWithOrder(@org.jetbrains.annotations.NotNull final Object o1, @org.jetbrains.annotations.NotNull final Object o2, final boolean ascending) {
        if (o1 == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (o2 == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        return this.compareStats((ConflictRegion)o1, (ConflictRegion)o2, ascending);
    }
}
