/*
 * Graph cell that draws a bold bracketed label before a node's own content when comparing the
 * node's paths with its first parent's shows a single rename or move. findRenameOrMove does the
 * comparison and is shared by the painted label, the text attributes and the plain-text copy, so
 * all three agree. Subclasses supply each node's path list and paint the rest of the row through
 * paintContent. measure clears the cached bold font, so the next paint rebuilds it from the
 * current font.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RenameLabelCell<T extends GraphNode5> extends CachedGraphPainter
{
    protected abstract void paintContent(
        T gl,
        int left,
        int dy,
        int charHeight,
        int rowHeight,
        final GC gc,
        Color undefined,
        Color originalBackground,
        Display display,
        PaintState n,
        ColumnProvider k,
        Event e);

    /**
     * Bold variant of the font in use; it is built on the first paint that has a label and is
     * reset by measure.
     */
    private Font labelFont;

    @Nullable
    abstract List getPaths(T child);

    protected RenameLabelCell(RefPairSource refPairSource, CommentProvider commentSource, GraphColorSource colorSource)
    {
        super(refPairSource, commentSource, colorSource);
    }

    @NotNull
    @Override
    protected RowSize measure(@NotNull CellGrid s, int width, boolean measureHeightOnly, GC gc, Display display, Event event)
    {
        this.labelFont = null;
        return super.measure(s, width, measureHeightOnly, gc, display, event);
    }

    protected void paintLabel(T gl, @NotNull CellGrid g, int imageBlockWidth, int left, int dy, int renderedWidth, int rowHeight, GC gc, Color dfg, Color dbg, Display display, PaintState n, ColumnProvider k, Event e)
    {
        List parents = gl.getParents();
        if (parents.size() > 0)
        {
            // The cast assumes the parents have the same node type T, and only the first parent is
            // compared.
            T parent = (T) parents.get(0);
            List parentPaths = getPaths(parent);
            List childPaths = getPaths(gl);

            BlockSplit<String, String> split = findRenameOrMove(childPaths, parentPaths);
            if (split != null)
            {
                String text = split.getFirst();
                String label = split.getSecond();

                // Long descriptions fall back to the short alternate text, but the ambiguous case
                // has no alternate and keeps its full text.
                if (text.length() > GraphLayout.maxRenameTextLength && label != null)
                {
                    text = label;
                }

                gc.setForeground(dfg);
                Font font = gc.getFont();

                // initialize font
                if (this.labelFont == null)
                {
                    FontData fontData = font.getFontData()[0];

                    // Only the first FontData entry is used: its name and height are kept with
                    // SWT.BOLD, and the font is obtained from the event queue rather than created
                    // here.
                    this.labelFont = UiThread
                        .getEventQueue()
                        .getFont(new FontData(fontData.getName(), fontData.getHeight(), SWT.BOLD));
                }

                gc.setFont(this.labelFont);
                String writtenLabel = "[" + text + "]";
                gc.drawText(
                    writtenLabel,
                    left,
                    dy);

                // The content shifts right by the label width plus a 3 pixel gap, and the
                // remaining width shrinks by the same amount. The original font is restored
                // afterwards so paintContent draws in it.
                int labelWidth = gc.stringExtent(writtenLabel).x + 3;
                left += labelWidth;
                renderedWidth -= labelWidth;
                gc.setFont(font);
            }
        }

        // Runs whether or not a label was drawn, using the left position and width, shifted or
        // not.
        paintContent(
            gl, left, dy, renderedWidth, rowHeight, gc, dfg, dbg, display, n, k, e);
    }

    protected void writeLabel(@NotNull T node, int charWidth, @NotNull TextAttributes attributes)
    {
        // Must call super.drawLabels, because this class's drawLabels override calls writeLabel
        // and an unqualified call would recurse.
        super.drawLabels(node, charWidth, attributes);
        writeLabelText(node, attributes);
    }

    protected void writeLabelText(@NotNull T gl, @NotNull TextAttributes a)
    {
        List parents = gl.getParents();
        if (parents.size() > 0)
        {
            T parent = (T) parents.get(0);
            List parentPaths = getPaths(parent);
            List childPaths = getPaths(gl);

            BlockSplit<String, String> split = findRenameOrMove(childPaths, parentPaths);
            if (split != null)
            {
                a.ensureTrailingNewlines(SWT.ITALIC);
                // The link data carries the full description, never the short alternate.
                a.setLinkData(split.getFirst());
            }
        }
    }

    public void appendLabel(T node, StringBuilder buffer)
    {
        List parents = node.getParents();
        if (parents.size() > 0)
        {
            T parent = (T) parents.get(0);

            // The local names are swapped, but the call still passes the node's paths first and
            // the parent's second, the same order as paintLabel.
            List childPaths = this.getPaths(parent);
            List parentPaths = this.getPaths(node);
            BlockSplit<String, String> split = findRenameOrMove(parentPaths, childPaths);

            if (split != null)
            {
                String text = split.getFirst();
                String label = split.getSecond();

                if (text.length() > GraphLayout.maxRenameTextLength && label != null)
                {
                    text = label;
                }

                // The trailing space separates the label from any text appended after it.
                buffer.append("[" + text + "] ");
            }
        }
    }

    @Nullable
    private BlockSplit<String, String> findRenameOrMove(@Nullable List node, @Nullable List predecessor)
    {
        if (node == null || predecessor == null)
        {
            return null;
        }

        // Collects the paths the node has that the predecessor lacks, that is, the added ones.
        List missingNodes = new ArrayList();
        for (Object object : node)
        {
            UnixPath unixPath = (UnixPath) object;
            if (!predecessor.contains(unixPath))
            {
                missingNodes.add(object);
            }
        }

        // Collects the paths the predecessor has that the node lacks, that is, the removed ones.
        List missingPreds = new ArrayList();
        for (Object object : predecessor)
        {
            UnixPath unixPath = (UnixPath) object;
            if (!node.contains(unixPath))
            {
                missingPreds.add(object);
            }
        }

        // no paths disappearance detected
        if (missingPreds.size() == 0 || missingNodes.size() == 0)
        {
            // Returning null here means no path was both removed and added, as with a pure
            // addition or deletion.
            return null;
        }

        if (missingPreds.size() != 1 || missingNodes.size() != 1)
        {
            // When either side has more than one changed path, the paths cannot be paired, so a
            // generic description is returned with no short alternate.
            return new BlockSplit<>("Paths changed (ambiguous)", null);
        }

        // missingNode holds the removed (old) path and missingPred the added (new) one.
        UnixPath missingNode = (UnixPath) missingPreds.get(0);
        UnixPath missingPred = (UnixPath) missingNodes.get(0);

        String text;
        String alternateText;
        // The same parent directory means a rename, so /src/a.txt to /src/b.txt describes a.txt.
        // The same file name means a move described by the old parent. In every other case the
        // whole old path is shown.
        if (Objects.equals(missingNode.getParent(), missingPred.getParent()))
        {
            text = "Renamed from " + missingNode.getName();
            alternateText = "Renamed";
        }
        else if (Objects.equals(missingNode.getName(), missingPred.getName()))
        {
            text = "Moved from " + missingNode.requireParent().withoutLeadingSlash();
            alternateText = "Moved";
        }
        else
        {
            text = "Moved from " + missingNode.withoutLeadingSlash();
            alternateText = "Moved";
        }

        return new BlockSplit<>(text, alternateText);
    }

    @Override
    protected void drawLabels(@NotNull AbstractCommitNode gl, int charWidth, @NotNull TextAttributes a)
    {
        writeLabel((T) gl, charWidth, a);
    }

    @Override
    protected void paintGraph(AbstractCommitNode c, @NotNull CellGrid g, int imageBlockWidth, int left, int dy, int renderedWidth, int rowHeight, GC gc, Color dfg, Color dbg, Display display, PaintState n, ColumnProvider k, Event e)
    {
        this.paintLabel((T) c, g, imageBlockWidth, left, dy, renderedWidth, rowHeight, gc, dfg, dbg, display, n, k, e);
    }

    @Override
    public void appendText(KeyedNode gl, StringBuilder builder)
    {
        this.appendLabel((T) gl, builder);
    }

    @Override
    protected void visitAt(@NotNull KeyedNode gl, int charWidth, @NotNull TextAttributes a)
    {
        this.writeLabel((T) gl, charWidth, a);
    }
}
