/*
 * Tracks one selected node per tree and pairs it with a timer task. setSelected must run on the
 * SWT thread. It notifies the previous selection's root listeners, optionally reveals the new
 * node, stores it and starts the timer, whose tick calls clearSelected. Passing null stops the
 * timer instead.
 */
package norterex;

import org.eclipse.swt.graphics.Rectangle;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TreeSelectionManager {
  private final AbstractNodeTree tree;
  private final DelayedTask scrollTimer;
  private final boolean scrollToReveal;

  private TreeNode selected;

  public TreeSelectionManager(@NotNull final AbstractNodeTree tree, boolean scrollToReveal) {
    if (tree == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    this.tree = tree;
    this.scrollToReveal = scrollToReveal;
    this.scrollTimer = new DelayedSelectionTask(this, 50, true, tree.getTree(), tree);
  }

  public void setSelected(@Nullable final TreeNode item) {
    UiThread.checkSwtThread();

    clearSelected();
    selected = null;
    if (item == null) {
      scrollTimer.stop();
      return;
    }
    if (scrollToReveal) {
      final Rectangle bounds = tree.getBounds(item);
      if (bounds.height > 0) {
        final Rectangle clientArea = tree.getTree().getClientArea();
        // Only nodes with a visible height whose top lies below the client area's top are
        // revealed.
        if (bounds.y > clientArea.y) tree.revealNode(item);
      }
    }
    selected = item;
    scrollTimer.start();
  }

  /**
   * Leaves selected set; it only fires nodeChanged for that node through its root's listeners.
   */
  final void clearSelected() {
    UiThread.checkSwtThread();
    if (selected != null) {
      selected.notifyRootChanged();
    }
  }

}
