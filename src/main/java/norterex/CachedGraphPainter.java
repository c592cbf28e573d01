/*
 * Paints the commit graph column and keeps, for each commit painted, the width its labels took.
 * measure starts each pass: it clears those widths and loads and initialises the colour scheme.
 * paint then lays out each row's graph node and hands the rest of the cell to the subclass's
 * paintGraph. fitsWidth reads the stored widths, and dispose releases the colour scheme. Because
 * paint uses the scheme that measure set up, measure must run before any paint and again after
 * dispose.
 */
package norterex;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

public abstract class CachedGraphPainter extends Row {

   @NotNull
   abstract CommitGraphColorScheme getColorScheme();

   protected abstract void paintGraph(AbstractCommitNode commit,
                                      @NotNull CellGrid grid,
                                      int columnIndex,
                                      int x,
                                      int y,
                                      int width,
                                      int rowIndex,
                                      GC gc,
                                      Color backgroundColor,
                                      Color foregroundColor,
                                      Display display,
                                      PaintState paintState,
                                      ColumnProvider columnProvider,
                                      Event event);

   // painted label width per commit, filled while painting
   private final Map positions;
   /**
    * Joins the ref source and comment provider. It is handed to layout and painting, and it gets
    * its control from setControl.
    */
   private final RefsCommentProvider labelCache;
   private final GraphColorSource settings;
   /**
    * Set in measure and cleared in dispose; paintNode reads it.
    */
   private CommitGraphColorScheme labelPainter;

   protected CachedGraphPainter(RefPairSource refSource, CommentProvider commentProvider, GraphColorSource settings) {
      this.positions = new HashMap();
      this.labelCache = new RefsCommentProvider(refSource, commentProvider);
      this.settings = settings;
   }

   @Override
   @NotNull
   protected RowSize measure(@NotNull CellGrid grid, int columnIndex, boolean force, GC gc, Display display, Event event) {
      // Stale widths from an earlier pass are dropped before any row is painted again.
      this.positions.clear();
      this.labelPainter = this.getColorScheme();
      this.labelPainter.initColors(display);
      // Returns a size with no fixed width.
      return new RowSize(null);
   }

   protected void paintNode(AbstractCommitNode node, @NotNull CellGrid cellGrid, int columnIndex, int x, int y, int width, int height, int rowIndex, boolean selected, boolean current, boolean focused, Color backgroundColor, Color foregroundColor, GC gc, Display display, Event event) {
      // Selected rows may be drawn with the graph inverted, as set by the GraphLayout setting.
      PaintState state = new PaintState(x, y, selected, GraphLayout.isInvertGraphForSelectedLines(), focused, false, gc.getForeground(), gc.getBackground(), this.labelPainter, this.settings, display);
      CommitGraphNode graphNode = node.getIndex();
      // A one-element array acts as an out parameter: layoutNode writes the painted label width
      // into it.
      int[] paintedLabelWidth = new int[1];
      // The returned offset is how far layout advanced; paintGraph gets the cell shifted right and
      // narrowed by that amount, e.g. x 10, width 100, offset 30 gives x 40, width 70.
      int offset = graphNode.layoutNode(rowIndex, current, gc, this.labelCache, state, true, true, paintedLabelWidth);
      this.paintGraph(node, cellGrid, columnIndex, x + offset, y, width - offset, rowIndex, gc, backgroundColor, foregroundColor, display, state, this.labelCache, event);
      // The width is stored after painting, so fitsWidth only sees values for rows already painted
      // in this pass.
      this.positions.put(node, paintedLabelWidth[0]);
   }

   @Override
   protected void dispose() {
      this.labelPainter.dispose();
      this.labelPainter = null;
   }

   protected void drawLabels(@NotNull AbstractCommitNode node, int start, @NotNull TextAttributes visitor) {
      this.paintLabels(node, start, visitor);
   }

   protected void paintLabels(@NotNull AbstractCommitNode commit, int startY, @NotNull TextAttributes visitor) {
      CommitGraphNode index = commit.getIndex();
      List rows = index.getRowParts(startY);
      Iterator iterator = rows.iterator();

      while(iterator.hasNext()) {
         Renderer node = (Renderer)iterator.next();
         node.configure(visitor);
         if (iterator.hasNext()) {
            // Two line breaks go between row parts but not after the last one.
            visitor.ensureTrailingNewlines(2);
         }
      }
   }

   public void setControl(Control control) {
      this.labelCache.control = control;
   }

   protected boolean fitsWidth(AbstractCommitNode commit, int x) {
      Integer labelWidth = (Integer)this.positions.get(commit);
      if (labelWidth == null) {
         // A commit not painted since the last measure counts as fitting.
         return true;
      } else {
         // x must be strictly less than the stored width: with a width of 40, x 39 fits and x 40
         // does not.
         return x < labelWidth;
      }
   }

   @Override
   protected void visitAt(@NotNull KeyedNode node, int start, @NotNull TextAttributes visitor) {
      this.drawLabels((AbstractCommitNode)node, start, visitor);
   }

    @Override
    protected void paint(KeyedNode node, @NotNull CellGrid cellGrid, int columnIndex, int x, int y, int width, int height, int rowIndex, boolean selected, boolean current, boolean focused, Color backgroundColor, Color foregroundColor, GC gc, Display display, Event event) {
        this.paintNode((AbstractCommitNode) node, cellGrid, columnIndex, x, y, width, height, rowIndex, selected, current, focused, backgroundColor, foregroundColor, gc, display, event);
    }
}
