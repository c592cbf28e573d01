/*
 * Draws a right-aligned number column whose value per row is the revision that
 * GitSvnMetadataCodec.lookupLocation parses from the row's label. measure scans every row in the
 * grid for the largest revision and sizes the column to fit that many digits. paint and appendText
 * go through paintValue and appendValue, which use the same parse. A null label or a
 * CommitParseException leaves the cell empty.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

class NumericColumnRenderer extends Row {
    /**
     * One parser per renderer, reused for every row by measure, paintValue and appendValue.
     */
    private final GitSvnMetadataCodec parser = new GitSvnMetadataCodec();

    public NumericColumnRenderer() {
    }

    @Override // norterex.Row
    protected void paint(KeyedNode node, @NotNull CellGrid viewModel, int index, int x, int y, int width, int height, int offset, boolean selected, boolean focused, boolean hovered, Color background, Color selectFg, org.eclipse.swt.graphics.GC gc, Display display, Event event) {
        if (viewModel == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        paintValue((AbstractCommitNode) node, viewModel, index, x, y, width, height, offset, selected, focused, hovered, background, selectFg, gc, display, event);
    }

    @Override // norterex.Row
    @NotNull
    protected RowSize measure(@NotNull CellGrid viewModel, int index, boolean selected, org.eclipse.swt.graphics.GC gc, Display display, Event event) {
        if (viewModel == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        long max = 0;
        // Null rows and labels that fail to parse add nothing to the maximum.
        for (int i = 0; i < viewModel.getSize(); i++) {
            AbstractCommitNode abstractCommitNode = (AbstractCommitNode) viewModel.getRow(i);
            if (abstractCommitNode != null) {
                String label = ((LabelledItem) abstractCommitNode).getLabel();
                if (label != null) {
                    try {
                        max = Math.max(max, this.parser.lookupLocation(label).getRevision());
                    } catch (CommitParseException e) {
                    }
                }
            }
        }
        // number of decimal digits of the largest revision
        int digits = (int) Math.floor(Math.log10(max)) + 1;
        // If no label parses, max stays 0, log10 gives negative infinity, and the int cast yields
        // Integer.MIN_VALUE, so digits is negative and the width is 0. For example, max=1234 gives
        // floor(3.09)+1=4 digits.
        if (digits <= 0) {
            RowSize rowSize = new RowSize(0);
            if (rowSize == null) {
                throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
            }
            return rowSize;
        }
        // Measures an empty string padded with '9' to digits characters, for example "9999" for a
        // maximum of 1234.
        RowSize rowSize2 = new RowSize(gc.textExtent(TextUtils.padEnd("", digits, '9')).x);
        if (rowSize2 == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
        }
        return rowSize2;
    }

    protected void paintValue(AbstractCommitNode node, @NotNull CellGrid viewModel, int index, int x, int y, int width, int height, int offset, boolean selected, boolean focused, boolean hovered, Color background, Color selectFg, org.eclipse.swt.graphics.GC gc, Display display, Event event) {
        if (viewModel == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        String label = ((LabelledItem) node).getLabel();
        if (label == null) {
            return;
        }
        try {
            String valueOf = String.valueOf(this.parser.lookupLocation(label).getRevision());
            // Right-aligned: with x=10, width=80 and a 30-pixel text, drawing starts at x=60.
            gc.drawString(valueOf, x + width - gc.textExtent(valueOf).x, y);
        } catch (CommitParseException e) {
        }
    }

    @Override // norterex.Row
    protected void dispose() {
    }

    /**
     * Appends the same revision text that paintValue draws, with no padding; nothing is appended
     * when the label is null or does not parse.
     */
    public void appendValue(AbstractCommitNode node, StringBuilder sb) {
        String label = ((LabelledItem) node).getLabel();
        if (label == null) {
            return;
        }
        try {
            sb.append(String.valueOf(this.parser.lookupLocation(label).getRevision()));
        } catch (CommitParseException e) {
        }
    }

    @Override // norterex.Row
    public void appendText(KeyedNode node, StringBuilder sb) {
        appendValue((AbstractCommitNode) node, sb);
    }
}
