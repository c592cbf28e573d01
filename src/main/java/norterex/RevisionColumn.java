package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Column that shows the local revision number of each commit row's ref info, or nothing for a row
 * without one.
 */
public class RevisionColumn extends Row {

    @Override
    @NotNull
    protected RowSize measure(@NotNull CellGrid grid, int rowIndex, boolean selected, GC gc, Display display, Event event) {
        int maxWidth = 0;
        for (int i = 0; i < grid.getSize(); i++) {
            String revision = revisionOf((AbstractCommitNode) Assertions.checkNotNull(grid.getRow(i)));
            if (revision != null)
                maxWidth = Math.max(maxWidth, gc.textExtent(revision).x);
        }

        return new RowSize(maxWidth);
    }

    @Override
    protected void paint(KeyedNode node, @NotNull CellGrid grid, int row, int x, int y, int width, int height, int textExtra,
                         boolean selected, boolean enabled, boolean flag,
                         Color headerColor, Color linkColor, GC gc, Display display, Event event) {
        String revision = revisionOf((AbstractCommitNode) node);
        if (revision != null)
            gc.drawString(revision, x, y);
    }

    @Override
    protected void dispose() {
    }

    @Override
    public void appendText(KeyedNode node, StringBuilder output) {
        String revision = revisionOf((AbstractCommitNode) node);
        if (revision != null)
            output.append(revision);
    }

    /**
     * Null when the row has no ref info. The row must be a RefHolder, or the cast throws.
     */
    @Nullable
    private static String revisionOf(AbstractCommitNode row) {
        BranchRef ref = ((RefHolder) row).getRefInfo();
        return ref == null ? null : String.valueOf(ref.getRevisionNumber());
    }
}
