/*
 * Scrolls an SWT Tree one visible row at a time while a drag hovers within one row height of its
 * top or bottom edge. dragOver calls updateHover on each tick. The first qualifying tick arms a
 * timer with the initial delay, and after it expires each scroll step rearms it with the repeat
 * delay. reset clears expireTime and lastPoint on enter, on leave and on any tick that stops
 * qualifying.
 */
package norterex;

import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TreeDropTargetEffect;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A <code>DropTargetEffect</code> for a Tree that scrolls while dragging near its top or bottom edge.
 */
public final class AutoExpandDropEffect extends TreeDropTargetEffect {
  /**
   * Zero means no timer is armed; otherwise it is the time in milliseconds before which no scroll
   * step happens.
   */
  private long expireTime;
  private Point lastPoint;

  public AutoExpandDropEffect(@NotNull Tree tree) {
    super(tree);
    if (tree == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
  }

  @Override
  public void dragEnter(DropTargetEvent event) {
    reset();
    super.dragEnter(event);
  }

  @Override
  public void dragLeave(DropTargetEvent event) {
    reset();
    super.dragLeave(event);
  }

  @Override
  public void dragOver(DropTargetEvent event) {
    final int feedback = event.feedback;
    // Without a scroll-feedback request the timer state is dropped, so a later qualifying tick
    // waits the initial delay again.
    if ((feedback & DND.FEEDBACK_SCROLL) == 0 || !updateHover(event)) {
      reset();
    }
    super.dragOver(event);
    // updateHover strips the scroll bit before super.dragOver runs, and the saved value is put
    // back afterwards.
    event.feedback = feedback;
  }

  private boolean updateHover(DropTargetEvent event) {
    event.feedback &= ~DND.FEEDBACK_SCROLL;

    final Tree tree = (Tree)getControl();
    final Point point = tree.toControl(event.x, event.y);
    final TreeItem item = itemAt(point);
    if (item == null)
      return false;
    final long now = System.currentTimeMillis();
    if (expireTime == 0L) {
      expireTime = now + AutoScrollDropEffect.INITIAL_DELAY.getValue();
      lastPoint = point;
      return true;
    }
    if (now < expireTime) { // still waiting; keep hovering only while the pointer stays put
      // lastPoint is set only when arming, so a pointer that has moved since then makes dragOver
      // reset the timer.
      return Objects.equals(lastPoint, point);
    }
    expireTime = now + AutoScrollDropEffect.REPEAT_DELAY.getValue();
    final Rectangle itemBounds = item.getBounds();
    final Rectangle clientArea = tree.getClientArea();
    final TreeItem scrollTarget;
    // Example: with a row height of 20 and a client area at y 0 with height 200, the tree scrolls
    // up above y 20 and down below y 180; between them nothing scrolls.
    if (point.y < clientArea.y + itemBounds.height) {
      scrollTarget = previousItem(item);
    } else {
      if (point.y > clientArea.y + clientArea.height - itemBounds.height) {
        scrollTarget = nextItem(item);
      } else {
        return false;
      }
    }
    if (scrollTarget == null)
      return false;
    tree.showItem(scrollTarget);
    tree.redraw();
    return true;
  }

  private void reset() {
    expireTime = 0L;
    lastPoint = null;
  }

  @Nullable
  private TreeItem previousItem(TreeItem current) {
    final TreeItem parent = current.getParentItem();
    if (parent != null) {
      final int index = parent.indexOf(current);
      if (index == 0)
        return parent;
      return lastDescendant(parent.getItem(index - 1));
    }
    final Tree tree = current.getParent();
    final int index = tree.indexOf(current);
    if (index == 0)
      return null;
    return lastDescendant(tree.getItem(index - 1));
  }

  private TreeItem lastDescendant(TreeItem item) {
    if (!item.getExpanded())
      return item;
    final int count = item.getItemCount();
    if (count == 0)
      return item;
    return lastDescendant(item.getItem(count - 1));
  }

  @Nullable
  private TreeItem nextItem(TreeItem current) {
    if (current.getExpanded()) {
      if (current.getItemCount() > 0)
        return current.getItem(0);
    }
    do {
      final TreeItem parent = current.getParentItem();
      if (parent == null)
        break;
      final int index = parent.indexOf(current) + 1;
      if (index < parent.getItemCount())
        return parent.getItem(index);
      current = parent;
    } while (true);
    final Tree tree = current.getParent();
    final int index = tree.indexOf(current) + 1;
    if (index >= tree.getItemCount())
      return null;
    return tree.getItem(index);
  }

  @Nullable
  private TreeItem itemAt(Point point) {
    final Tree tree = (Tree)getControl();
    final TreeItem result = tree.getItem(point);
    if (result != null || (tree.getStyle() & SWT.FULL_SELECTION) > 0)
      return result;
    final Rectangle clientArea = tree.getClientArea();
    TreeItem item = tree.getTopItem();
    while (item != null) {
      final Rectangle bounds = item.getBounds();
      if (point.y < bounds.y)
        break;
      if (point.y < bounds.y + bounds.height)
        return item;
      if (bounds.y + bounds.height > clientArea.height)
        break;
      item = nextItem(item);
    }
    return null;
  }
}
