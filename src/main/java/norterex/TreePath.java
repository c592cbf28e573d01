/*
 * List of nodes from a root down to a target, built by copying the ancestor list into a new list
 * and appending the node, so it always has at least one entry.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class TreePath {
  private final List nodes;

  TreePath(@NotNull List parentPath, @NotNull TreeNode node) {
    if (parentPath == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    if (node == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }
    nodes = new ArrayList(parentPath.size() + 1);
    nodes.addAll(parentPath);
    nodes.add(node);
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder();
    for (final Iterator iter = nodes.iterator(); iter.hasNext(); ) {
      final TreeNode n = (TreeNode)iter.next();
      if (sb.length() > 0) {
        sb.append('/');
      }
      // Joins Debug.describe of each node with '/', root first and with no leading slash.
      sb.append(Debug.describe(n));
    }
    return sb.toString();
  }

  public int getSize() {
    return nodes.size();
  }

  @NotNull
  public TreeNode getNode(int index) {
    // Index 0 is the root; an out-of-range index raises IndexOutOfBoundsException from the list.
    final TreeNode treeNode = (TreeNode)nodes.get(index);
    if (treeNode == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    }
    return treeNode;
  }

  @NotNull
  public TreeNode getLastNode() {
    // The list is never empty because the constructor always appends node, so this index is at
    // least 0.
    final TreeNode treeNode = (TreeNode)nodes.get(nodes.size() - 1);
    if (treeNode == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    }
    return treeNode;
  }
}
