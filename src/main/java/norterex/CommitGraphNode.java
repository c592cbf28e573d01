/*
 * A commit graph node that lays out and paints one row of the history view: its connector lines,
 * its node image, and a strip of ref labels to the right of the graph. layoutNode runs the layout;
 * while painting, drawHeadEdges strokes the incoming connectors, drawNodeImage draws the node, and
 * each label is built as a GraphPart whose paint returns the next x. The parts painted are kept in
 * parts, which getRowParts later hit-tests to turn a horizontal position into renderers. setRepo
 * must be called before getRepo, and the repo key is what the columns use to look up labels and
 * comments.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CommitGraphNode extends GraphNode2 {
   /**
    * Top-level parts laid out by the last painting pass, in left-to-right order; null until a row
    * has been painted, which getRowParts treats as having no parts.
    */
   private List parts;
   /**
    * Key of the repository this commit belongs to; set by setRepo and read by getRepo, by the
    * label and comment lookups, and by the renderer factory.
    */
   private RowKey repo;

   public CommitGraphNode(@NotNull Object commit) {
      super(commit);
      if (commit == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      }
   }

   /**
    * Children are the end nodes of the connectors that start at this node.
    */
   public List getChildren() {
      ArrayList children = new ArrayList();
      // The layout files every connector under the node it starts at, among that node's incoming
      // or outgoing connectors, so this node's own connectors hold all that start here.
      Set connectors = new HashSet(this.getIncoming());
      // Merging both lists into the set keeps a connector that appears in both from adding its end
      // node twice.
      connectors.addAll(this.getOutgoing());
      Iterator iterator = connectors.iterator();

      while(iterator.hasNext()) {
         GraphEdge connector = (GraphEdge)iterator.next();
         if (connector.getStartNode() == this) {
            children.add((CommitGraphNode)connector.getEndNode());
         }
      }

      // Read-only result whose order follows the hash set's iteration, not the order of the
      // connector lists.
      return Collections.unmodifiableList(children);
   }

   /**
    * Validates the arguments and delegates to layoutRow, returning the row width in pixels
    * measured from the paint origin; labelStart, when given, receives the x at which labels begin.
    */
   public int layoutNode(int cellSize, boolean drawGraph, GC gc, @NotNull ColumnProvider columns, @NotNull PaintState state, boolean active, boolean drawLabels, @Nullable int[] labelStart) {
      if (columns == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
      }

      if (state == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
      }

      return this.layoutRow(cellSize, drawGraph, gc, columns, state, active, drawLabels, labelStart);
   }

   @NotNull
   public RowKey getRepo() {
      // Fails with IllegalStateException until setRepo has been called.
      RowKey repo = this.repo;
      if (repo == null) {
         throw new IllegalStateException(String.format("@NotNull method must not return null"));
      }

      return repo;
   }

   @Nullable
   public BlockSplit findEdge(int edgeIndex) {
      Iterator iterator = this.getIncomingConnectors().iterator();

      while(iterator.hasNext()) {
         GraphEdge connector = (GraphEdge)iterator.next();
         if (connector.getLane(this, ConnectorKind.FORWARD) == edgeIndex) {
            ConnectorShape shape = connector.shapeFor(this);
            if (shape == null) {
               return null;
            }

            return new BlockSplit(connector, shape);
         }
      }

      return null;
   }

   @Override
   public String toString() {
      return this.getCommit().toString();
   }

   /**
    * Hit-tests the parts stored by the last paint: walks them breadth first, children after their
    * parents, and wraps each part whose span from getLeft to getWidth contains position in a
    * renderer matching its type. Parts of other types, such as a composite itself, match but add
    * nothing. Returns an empty list before the first paint.
    */
   public List getRowParts(int position) {
      if (this.parts == null) {
         return Collections.emptyList();
      } else {
         ArrayList result = new ArrayList();
         ArrayList pending = new ArrayList(this.parts);

         while(pending.size() > 0) {
            // Taking from the front and appending children makes this a breadth-first queue.
            GraphPart part = (GraphPart)pending.remove(0);
            pending.addAll(part.getChildren());
            if (position >= part.getLeft() && position <= part.getWidth()) {
               if (part instanceof GraphElement) {
                  GraphElement element = (GraphElement)part;
                  result.add(new NodeGraphic(this, element.getNode(), part));
               } else if (part instanceof HeadMarker) {
                  result.add(new HeadGraphic(this, "HEAD", part));
               } else if (part instanceof ChangeGraphic) {
                  ChangeHandler handler = ((ChangeGraphic)part).getHandler();
                  result.add(new ChangeNodeGraphic(this, handler, handler));
               } else if (part instanceof RefGroupLabelCell) {
                  RefGroupLabelCell group = (RefGroupLabelCell)part;
                  result.add(new RefGroupRenderer(this, group.getGroups(), group));
               }
            }
         }

         // Reversing puts parts reached later in the walk, such as children and later labels,
         // ahead of the earlier ones.
         Collections.reverse(result);
         return result;
      }
   }

   public void setRepo(@NotNull RowKey repo) {
      if (repo == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      }

      this.repo = repo;
   }

   /**
    * Computes and, when state is non-null, paints the row, returning the x reached minus originX.
    * The GC's colours and font are saved first and restored in the finally block, so the small
    * label font and label colours do not leak to the caller.
    */
   private int layoutRow(int cellSize, boolean drawGraph, GC gc, @NotNull ColumnProvider columns, @Nullable PaintState state, boolean active, boolean drawLabels, @Nullable int[] labelStart) {
      if (columns == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
      }

      int endColumn = this.getEndColumn();
      boolean painting = state != null;
      // leftOffset is handed to every label part; rightOffset is the label strip width beyond
      // which later entries overflow into the group.
      int leftOffset = columns.getWidth();
      int rightOffset = columns.computeWidth();
      Color background = painting ? gc.getBackground() : null;
      Color foreground = painting ? gc.getForeground() : null;
      Font font = gc.getFont();

      try {
         int originX = painting ? state.originX : 0;
         int originY = painting ? state.originY : 0;
         int x = originX;
         if (drawGraph) {
            if (painting) {
               this.drawHeadEdges(cellSize, state, gc);
               this.drawNodeImage(cellSize, state, gc);
            }

            // Labels start after the graph: one cell per column up to endColumn plus a 10 pixel
            // gap, so endColumn 2 and cellSize 16 give originX + 58.
            x += (endColumn + 1) * cellSize + 10;
         }

         if (labelStart != null) {
            labelStart[0] = x;
         }

         if (drawLabels) {
            gc.setAntialias(1);
            gc.setLineWidth(1);
            gc.setFont(UiThread.getEventQueue().getSmallFont());
            // The group colour is only needed when painting; it colours the overflow group built
            // after the loop.
            Color groupColor = painting ? state.colors.getRefColor(this, state.colorKey) : null;
            boolean headFound = false;
            int labelsLeft = x;
            boolean anyDrawn = false;
            List grouped = new ArrayList<>();
            boolean overflow = false;
            List entries = columns.getRefPairs(this.repo);
            List laidOut = new ArrayList<>();
            for (LabelInfo entry : (List<LabelInfo>) entries) {
               List entryParts = new ArrayList<>();
               boolean headColor = false;
               if (entry.isNamed()) {
                  ColorSource color = entry.getColor();
                  headColor = color.isHeadColor();
                  String label = entry.getLabel();
                  // HEAD is not drawn in line with the other labels; it is remembered and drawn as
                  // a HeadMarker after all of them, and the check allows only one such entry per
                  // row.
                  if (isHeadEntry(entry)) {
                     Assertions.check(!headFound);
                     headFound = true;
                     continue;
                  }

                  if (color.isMarker()) {
                     entryParts.add(new MarkerGraphic(color, label, this, state, leftOffset));
                  } else {
                     entryParts.add(new DotGraphic(color, label, this, state, leftOffset));
                  }
               } else if (entry.isTracked()) {
                  ColorSource color = entry.getTrackedColor();
                  headColor = color.isHeadColor();
                  entryParts.add(new RefArrowGraphic(color, entry.getTrackedLabel(), entry.getAhead(), entry.getBehind(), this, state, leftOffset));
               } else if (entry.isText()) {
                  entryParts.add(new TextGraphic(entry.getTextSource(), entry.getText(), this, state, leftOffset));
               } else {
                  // Named, tracked, text and tracked text are the only kinds handled; any other
                  // entry throws.
                  if (!entry.isTrackedText()) {
                     throw new ShouldNotHappenException();
                  }

                  ColorSource color = entry.getTrackedColor();
                  headColor = color.isHeadColor();
                  // A tracked text entry becomes one composite holding the text and an arrow
                  // without counts; both are also added as children so getRowParts can hit them
                  // individually.
                  TextGraphic textGraphic = new TextGraphic(entry.getTextSource(), entry.getText(), this, state, leftOffset);
                  RefArrowGraphic arrow = new RefArrowGraphic(color, entry.getTrackedLabel(), null, null, this, state, leftOffset);
                  GraphPart composite = new CompositeGraphic(this, this, leftOffset, textGraphic, arrow);
                  composite.addChild(textGraphic);
                  composite.addChild(arrow);
                  entryParts.add(composite);
               }

               // a single remaining last entry is still drawn instead of being grouped
               if (overflow && grouped.isEmpty() && entry.getWeight() == 1 && entries.get(entries.size() - 1) == entry) {
                  overflow = false;
               }

               boolean allGrouped = true;
               for (GraphPart part : (List<GraphPart>) entryParts) {
                  // A part is drawn unless the row has already overflowed or the entry is
                  // collapsed; head coloured entries are drawn even after overflow.
                  if (!overflow && !entry.isCollapsed() || headColor) {
                     allGrouped = false;
                     // Parts after the first get one extra pixel; together with the +1 for
                     // partLeft and the +1 after paint, neighbouring parts end up three pixels
                     // apart.
                     if (anyDrawn) {
                        x++;
                     } else {
                        anyDrawn = true;
                     }

                     int partLeft = x + 1;
                     laidOut.add(part);
                     x = part.paint(partLeft, originY, cellSize, true, state, gc, active) + 1;
                  }
               }

               // Entries none of whose parts were drawn are collected into the group shown after
               // the loop.
               if (allGrouped) {
                  grouped.add(entry);
               }

               // Overflow is sticky: once the strip exceeds rightOffset, every later entry that is
               // not head coloured is grouped, apart from the single last entry case above.
               overflow |= x - labelsLeft > rightOffset;
            }

            // entries that did not fit are shown together in one group graphic
            if (grouped.size() > 0) {
               int groupLeft = x + 1;
               RefGroupLabelCell group = new RefGroupLabelCell(grouped, groupLeft, groupColor, painting ? state.colors.getDefaultColor(state.colorKey) : null, state, this);
               laidOut.add(group);
               x = group.paint(groupLeft, originY, cellSize, true, state, gc, active) + 1;
            }

            // A comment handler from the columns adds a change graphic after the labels; its
            // returned right edge becomes x directly, without the +1 used for labels.
            ChangeHandler handler = columns.getComment(this.repo);
            if (handler != null) {
               ChangeGraphic change = new ChangeGraphic(this, handler, leftOffset);
               x++;
               x = change.paint(x, originY, cellSize, true, state, gc, active);
               laidOut.add(change);
            }

            // HEAD goes last, one pixel further right only if some label was drawn before it.
            if (headFound) {
               if (anyDrawn) {
                  x++;
               }

               HeadMarker marker = new HeadMarker(true, this);
               x = marker.paint(x, originY, cellSize, true, state, gc, active);
               laidOut.add(marker);
            }

            gc.setAntialias(-1);
            if (painting) {
               // Only a painting pass replaces parts, so a pass without state leaves the hit-test
               // data of the last paint intact.
               this.parts = laidOut;
            }

            // A 5 pixel right margin is added only when the row has at least one label part.
            if (laidOut.size() > 0) {
               x += 5;
            }
         }

         return x - originX;
      } finally {
         if (painting) {
            gc.setBackground(background);
            gc.setForeground(foreground);
         }

         gc.setFont(font);
      }
   }

   /**
    * Builds stroked paths for every incoming connector into one list first, then strokes them
    * grouped by scale from the highest scale to the lowest, so paths of lower scale are drawn on
    * top. Paths are disposed only after all have been stroked.
    */
   private void drawHeadEdges(int cellSize, @NotNull PaintState state, GC gc) {
      if (state == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
      }

      gc.setAntialias(1);
      Projector painter = new Projector(this, cellSize, cellSize, state.originX, state.originY);
      List spans = new ArrayList<>();
      for (GraphEdge connector : (Set<GraphEdge>) this.getIncomingConnectors()) {
         EdgePathBuilder collector = new EdgePathBuilder(gc, state.colors, state.getStyle(), state.colorKey);
         connector.collectPaint(this, painter, collector);
         spans.addAll(collector.finish());
      }

      // Distinct scales; each path is stroked exactly once, since it has one scale and each scale
      // is visited once.
      Set positions = new HashSet<>();
      for (StrokedPath span : (List<StrokedPath>) spans) {
         positions.add(span.getScale());
      }

      // adjust spans from the rightmost position to the leftmost one
      for (Integer position : (List<Integer>) CollectionUtils.reversed(CollectionUtils.naturalSortedCopy(positions))) {
         for (StrokedPath span : (List<StrokedPath>) spans) {
            if (span.getScale() == position.intValue()) {
               span.stroke();
            }
         }
      }

      for (StrokedPath span : (List<StrokedPath>) spans) {
         span.dispose();
      }
   }

   /**
    * Draws the node image in its own column at originX + index * cellSize, so index 3 with 16
    * pixel cells lands at originX + 48, in the branch colour and with the renderer for this node's
    * repo.
    */
   private void drawNodeImage(int cellSize, @NotNull PaintState state, GC gc) {
      if (state == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
      }

      int index = this.getIndex();
      Color color = state.colors.getBranchColor(this, state.getStyle(), state.colorKey);
      state.renderers.createRenderer(this.repo).draw(gc, cellSize, state.originX + index * cellSize, state.originY, color, state.flags);
   }

   /**
    * Paints one part into a new off-screen Image sized from the part, using getTop as both height
    * and cell size, at origin 0,0 with onScreen false. The GC and the colours initialised for this
    * display are disposed in finally; the returned Image is the caller's to dispose.
    */
   private static Image renderImage(@NotNull GraphPart part, @NotNull PaintState imageKey, @NotNull Display display) {
      if (part == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      }

      if (imageKey == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
      }

      if (display == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
      }

      int width = part.getWidth() - part.getLeft();
      int height = part.getTop();
      Image image = new Image(display, width, height);
      GC gc = new GC(image);
      imageKey.colors.initColors(display);

      try {
         gc.setAntialias(1);
         gc.setLineWidth(1);
         gc.setFont(UiThread.getEventQueue().getSmallFont());
         part.paint(0, 0, height, false, imageKey, gc, true);
      } finally {
         gc.dispose();
         imageKey.colors.dispose();
      }

      return image;
   }

   /**
    * True only for a named entry with a head colour whose label is exactly HEAD; named entries
    * with another label or colour stay ordinary labels.
    */
   private static boolean isHeadEntry(@NotNull LabelInfo entry) {
      if (entry == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      }

      if (!entry.isNamed()) {
         return false;
      }

      ColorSource color = entry.getColor();
      String label = entry.getLabel();
      return color != null && color.isHeadColor() && "HEAD".equals(label);
   }

   /**
    * Package-level access to renderImage for renderers such as HeadGraphic and NodeGraphic.
    */
   static Image renderPartImage(GraphPart part, PaintState imageKey, Display display) {
      return renderImage(part, imageKey, display);
   }
}
