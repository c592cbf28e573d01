/*
 * Wires mouse and context-menu handling onto a graph panel and resolves what lies under a point in
 * the graph. create attaches one GraphMouseListener to five mouse and menu events and installs the
 * handler as the panel's popup menu provider. findRefAt maps a point to an object. An arrow at an
 * edge end gives the commit at the other end of that edge. Otherwise it gives whatever the label
 * provider reports at that x. A String from it is treated as a ref name; other results fall
 * through to the fallback handler.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommitPopupHandler implements PopupMenuShower {

   public static CommitPopupHandler create(@NotNull GraphPanel graphPanel,
                                           @NotNull ActionRegistry refMenuOpener,
                                           @NotNull LabelRenderer labelProvider,
                                           @NotNull WaitCursorManager waitCursor,
                                           @NotNull CommitClickListener commitClickListener)
   {
      // The handle gets a hand cursor, and the mouse listener turns it on and off while hovering
      // over clickable items.
      WaitCursorHandle waitCursorHandle = waitCursor.begin(SWT.CURSOR_HAND, 100);
      Control control = graphPanel.getControl();
      WaitCursorManager.forControl(SWT.CURSOR_HAND, control);
      GraphMouseListener mouseListener = new GraphMouseListener(labelProvider, graphPanel, waitCursorHandle, commitClickListener, refMenuOpener, control);
      // The same listener instance serves all five event types and tells them apart by event type.
      graphPanel.addEventListener(SWT.MenuDetect, mouseListener);
      graphPanel.addEventListener(SWT.MouseDown, mouseListener);
      graphPanel.addEventListener(SWT.MouseExit, mouseListener);
      graphPanel.addEventListener(SWT.MouseMove, mouseListener);
      graphPanel.addEventListener(SWT.MouseUp, mouseListener);
      CommitPopupHandler popupHandler = new CommitPopupHandler(graphPanel, labelProvider, refMenuOpener);
      graphPanel.setPopupMenuProvider(popupHandler);
      return popupHandler;
   }

   private final GraphPanel graphPanel;
   private final LabelRenderer labelProvider;
   private final ActionRegistry refMenuOpener;
   /**
    * Set through setFallbackHandler. It is used when no point is given or the point holds no ref
    * name.
    */
   private PopupMenuShower fallbackHandler;

   private CommitPopupHandler(GraphPanel graphPanel, LabelRenderer labelProvider, ActionRegistry refMenuOpener) {
      this.graphPanel = graphPanel;
      this.labelProvider = labelProvider;
      this.refMenuOpener = refMenuOpener;
   }

   @Override
   public void showAt(@NotNull Menu menu, @Nullable Point point) {
      Control control = graphPanel.getControl();

      if (point == null) {
         fallbackHandler.showAt(menu, point);
      } else {
         Object ref = findRefAt(point.x, point.y, labelProvider, graphPanel);
         if (!(ref instanceof String))
            fallbackHandler.showAt(menu, point);
         else
            refMenuOpener.register((String)ref, new MenuBuilder(false, menu), control);
      }
   }

   @Override
   public void releaseMenu(@NotNull Menu menu) {

   }

   public void setFallbackHandler(PopupMenuShower fallbackHandler) {
      this.fallbackHandler = fallbackHandler;
   }

   @Nullable
   static Object findRefAt(int x, int y, LabelRenderer labelProvider, @NotNull GraphPanel graphPanel) {
      // cellAt returns null outside any cell, so null means nothing was found. Otherwise the
      // pair's first item is the row's node and its second is passed to findEdge.
      AttributeResult attributeResult = graphPanel.cellAt(x, y);

      if (attributeResult == null)
         return null;

      AbstractCommitNode node = (AbstractCommitNode) attributeResult.getFirst();

      CommitGraphNode pointIndex = node.getIndex();

      BlockSplit edge = pointIndex.findEdge((Integer)attributeResult.getSecond());

      if (edge != null) {
         ConnectorShape shape = (ConnectorShape)edge.getSecond();
         GraphEdge edge2 = (GraphEdge)edge.getFirst();

         // An upward arrow resolves to the edge's start commit and a downward arrow to its end
         // commit.
         if (shape == ConnectorShape.ARROW_UP) {
            return ((AbstractCommitNode)edge2.getStartNode().getCommit()).getComparator();
         }

         if (shape == ConnectorShape.ARROW_DOWN)
            return ((AbstractCommitNode)edge2.getEndNode().getCommit()).getComparator();
      }

      // labels are looked up at the vertical middle of the row
      int contentY = graphPanel.getRowHeight();
      // Only x comes from the point; y is always half the row height.
      return labelProvider.textAt(node, new Point(x, contentY / 2));
   }
}
