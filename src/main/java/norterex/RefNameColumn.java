/*
 * Table column that shows each commit's branch name. measure collects the distinct names of all
 * rows and returns the widest text extent; paint draws a row's name only when it differs from the
 * row above; appendText writes the name for text export. Every path reads the name through
 * refNameOf, which yields null when a row has no ref info or no branch.
 */
package norterex;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RefNameColumn extends Row {
    public RefNameColumn() {
    }

    @Override
    @NotNull
    protected RowSize measure(@NotNull CellGrid grid, int rowIndex, boolean selected, GC gc, Display display, Event event) {
        // A set, so a name repeated across many rows is measured only once.
        Set<String> set = new HashSet<>();
        for (int i = 0; i < grid.getSize(); i++) {
            String refName = refNameOf((AbstractCommitNode) Assertions.checkNotNull(grid.getRow(i)));
            if (refName != null)
                set.add(refName);
        }

        // Example: names default and stable give the larger of their two pixel widths; with no
        // names the width is 0.
        int maxWidth = 0;
        for (String refName : set)
            maxWidth = Math.max(maxWidth, gc.textExtent(refName).x);

        return new RowSize(maxWidth);
    }

    protected void paintRef(AbstractCommitNode tip, @NotNull CellGrid grid, int rowIndex, int x, int y, int width, int height, int textExtra,
                            boolean selected, boolean focused, boolean linkFocused, Color headerColor, Color linkColor, GC gc, Display display, Event event) {
        // At the grid's first row there is no row above to compare with, so lastRefName stays null
        // and any name is drawn.
        String lastRefName = rowIndex > grid.getFirstRowIndex() ? refNameOf((AbstractCommitNode) Assertions.checkNotNull(grid.getRow(rowIndex - 1))) : null;
        String refName = refNameOf(tip);

        // the name is only drawn where it differs from the one in the row above
        if (refName != null && (lastRefName == null || !Objects.equals(lastRefName, refName)))
            gc.drawString(refName, x, y);
    }

    @Override
    protected void dispose() {
    }

    public void appendRefName(AbstractCommitNode tip, StringBuilder sb) {
        String refName = refNameOf(tip);

        // Rows without a branch name add nothing to the text.
        if (refName != null)
            sb.append(refName);
    }

    @Nullable
    private static String refNameOf(AbstractCommitNode tip) {
        // The node is cast to RefHolder, so a node that does not implement it throws
        // ClassCastException.
        BranchRef type = ((RefHolder) tip).getRefInfo();
        RefName name = type != null ? type.getBranch() : null;

        return name == null ? null : name.getName();
    }

    @Override
    public void appendText(KeyedNode node, StringBuilder output) {
        // Both appendText and paint cast the generic node to AbstractCommitNode before delegating.
        appendRefName((AbstractCommitNode) node, output);
    }

    @Override
    protected void paint(KeyedNode node, @NotNull CellGrid grid, int row, int x, int y, int width, int height, int textExtra,
                         boolean selected, boolean enabled, boolean flag,
                         Color headerColor, Color linkColor, GC gc, Display display, Event event) {
        paintRef((AbstractCommitNode) node, grid, row, x, y, width, height, textExtra, selected, enabled, flag,
                headerColor, linkColor, gc, display, event);
    }
}
