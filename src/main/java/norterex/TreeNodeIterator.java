/*
 * Breadth-first walk over a subtree: pending works as a queue that starts with the root, and each
 * nextNode call removes the head and appends its children. Calling next past the end fails in
 * ArrayList.remove(0), and remove is unsupported.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class TreeNodeIterator implements Iterator {

  private final List pending;

  public TreeNodeIterator(@NotNull TreeNode root) {
    if (root == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    this.pending = new ArrayList();
    pending.add(root);
  }

  @Override
  public boolean hasNext() {
    return pending.size() > 0;
  }

  public TreeNode nextNode() {
    final TreeNode node = (TreeNode)pending.remove(0);
    pending.addAll(node.isGrouped());
    return node;
  }

  @Override
  public void remove() {
    throw new UnsupportedOperationException();
  }

  @Override
  public Object next() {
    return nextNode();
  }
}
