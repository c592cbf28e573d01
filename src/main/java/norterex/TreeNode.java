/*
 * Mutable parent and child nodes whose structural changes are reported to listeners kept on the
 * root node. insertChild and removeChild keep each child's parent link and the parent's child list
 * in step, then notify through getRoot(), so listeners only hear about changes inside their own
 * tree. Paths from the root are built by refreshEnabled and getTreePath. compare orders two paths
 * by the positions of their first differing nodes under a shared parent.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A node in a tree. */
public abstract class TreeNode {
  private static final int NOT_FOUND = -1;

  @Nullable private TreeNode parent;
  /**
   * Null while the node has no children; removeChild sets it back to null when the last child
   * goes, so getChildCount and isGrouped treat both cases alike.
   */
  @Nullable private List children;
  /**
   * Only meaningful on a root: addListener and removeListener assert that the node has no parent,
   * and every event is delivered to getRoot().listeners.
   */
  @Nullable private List listeners;

  @NotNull
  public static Set collectAncestors(@NotNull Collection collection) {
    if (collection == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    final Set result = new HashSet();
    for (final Iterator iter = collection.iterator(); iter.hasNext(); ) {
      TreeNode n = (TreeNode)iter.next();
      while (n != null) {
        result.add(n);

        n = n.getIndex();
      }
    }
    if (result == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    }
    return result;
  }

  /**
   * Orders two paths by tree position: a path that is a prefix of the other sorts first, and
   * otherwise the first differing nodes are compared by their index among the common parent's
   * children. Example: [R, A] against [R, A, B] returns -1 at index 2, while [R, A] against [R, C]
   * compares the indexes of A and C in R.
   */
  public static int compare(@NotNull TreePath first, @NotNull TreePath second) {
    if (first == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    if (second == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }
    final int sizeA = first.getSize();
    final int sizeB = second.getSize();

    int index = 0;
    while (true) {
      if (index >= sizeA && index >= sizeB) return 0;
      if (index == sizeA) return -1;
      if (index == sizeB) return 1;

      final TreeNode aIndex = first.getNode(index);
      final TreeNode bIndex = second.getNode(index);
      if (aIndex != bIndex) break;
      index++;
    }

    // paths differ at index
    Assertions.check(index > 0);
    // Paths must share their root, so the first difference is never at index 0 and both differing
    // nodes sit under the same parent.
    final TreeNode parent = first.getNode(index - 1);
    Assertions.check(parent == second.getNode(index - 1));
    final List grandchildren = parent.isGrouped();
    final int aIndex = grandchildren.indexOf(first.getNode(index));
    final int bIndex = grandchildren.indexOf(second.getNode(index));
    Assertions.check(aIndex >= 0);
    Assertions.check(bIndex >= 0);
      return Comparisons.compareInts(aIndex, bIndex);
  }

  protected TreeNode() {
  }

  @NotNull
  public final List isGrouped() {
    if (children == null) {
      final List list = Collections.emptyList();
      if (list == null) {
        throw new IllegalStateException(String.format("@NotNull method must not return null"));
      }
      return list;
    }
      final List list = Collections.unmodifiableList(children);
      if (list == null) {
        throw new IllegalStateException(String.format("@NotNull method must not return null"));
      }
      return list;
  }

  @NotNull
  public final TreeNode getChild(int index) {
    // A childless node has no list, so any index raises RegistrationException rather than
    // IndexOutOfBoundsException.
    if (children == null)
      throw new RegistrationException();
    final TreeNode treeNode = (TreeNode)children.get(index);
    if (treeNode == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    }
    return treeNode;
  }

  public final int getChildCount() {
    if (children == null)
      return 0;
    return children.size();
  }

  public final int indexOfChild(@Nullable TreeNode child) {
    if (child == null)
      return NOT_FOUND;
    if (children == null)
      return NOT_FOUND;
    return children.indexOf(child);
  }

  @Nullable
  public final TreeNode getIndex() {
    return parent;
  }

  @NotNull
  public final List refreshEnabled() {
    final LinkedList result = new LinkedList();
    TreeNode n = parent;
    while (n != null) {
      result.addFirst(n);

      n = n.parent;
    }
    if (result == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    }
    return result;
  }

  /**
   * Counts parent links up to the root, so a root has depth 0 and its children have depth 1.
   */
  public final int getDepth() {
    int result = 0;

    TreeNode n = getIndex();
    while (n != null) {
      result++;

      n = n.getIndex();
    }

    return result;
  }

  @NotNull
  public final TreePath getTreePath() {
    final TreePath result = new TreePath(refreshEnabled(), this);
    if (result == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    }
    return result;
  }

  void addListener(@NotNull TreeNodeListener listener) {
    if (listener == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    // Listeners belong on the root; once a node gains a parent, events go to its new root instead.
    Assertions.check(parent == null);

    if (listeners == null) {
      listeners = new ArrayList();
    }
    listeners.add(listener);
  }

  void removeListener(@NotNull TreeNodeListener listener) {
    if (listener == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    Assertions.check(parent == null);

    if (listeners == null) return;

    listeners.remove(listener);
    if (listeners.isEmpty())
      listeners = null;
  }

  public final void addChild(@NotNull final TreeNode child) {
    if (child == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    insertChild(getChildCount(), child);
  }

  public final void insertChild(int i, @NotNull final TreeNode child) {
    if (child == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }
    // A child that already has a parent is detached first, which fires childRemoved in its old
    // tree; if that parent is this node, later siblings shift down before index i is applied.
    final TreeNode childParentNode = child.parent;
    if (childParentNode != null) {
      childParentNode.removeChild(child);
    }

    if (children == null) {
      children = new ArrayList();
    }
    child.parent = this;
    children.add(i, child);

    // Fired through this node's root, so listeners see the child only after it is in place at
    // index i.
    fireInserted(child, i);
  }

  public final boolean removeChildAt(int index) {
    return removeChild(getChild(index));
  }

  public final boolean removeChild(@Nullable TreeNode child) {
    if (children == null)
      return false;
    if (child == null)
      return false;
    final boolean result = children.remove(child);
    if (result) {
      child.parent = null;
      if (children.isEmpty())
        children = null;
      // Reports the parent the child was removed from, after the child's parent link and any
      // emptied list have already been cleared.
      fireMoved(this, child);
    }
    return result;
  }

  public final void notifyRootChanged() {
    // Tells root listeners that this node changed; a node whose root has no listeners produces no
    // calls.
    final TreeNode root = getRoot();
    if (root.listeners != null) {
      for (final Iterator it = root.listeners.iterator(); it.hasNext();) {
        final TreeNodeListener listener = (TreeNodeListener)it.next();
        listener.nodeChanged(this);
      }
    }
  }

  @NotNull
  public final TreeNode getRoot() {
    final TreeNode result = parent == null ? this : parent.getRoot();
    if (result == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    }
    return result;
  }

  /**
   * Strict check: a node is not its own descendant, and a root is a descendant of nothing.
   */
  public boolean isDescendantOf(@NotNull final TreeNode rootNode) {
    if (rootNode == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    TreeNode node = parent;
    while (node != null) {
      if (node == rootNode) return true;
      node = node.parent;
    }

    return false;
  }

  private void fireInserted(@NotNull TreeNode child, int gridPosition) {
    if (child == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    final TreeNode root = getRoot();
    if (root.listeners != null) {
      for (final Iterator it = root.listeners.iterator(); it.hasNext();) {
        final TreeNodeListener listener = (TreeNodeListener)it.next();
        listener.childInserted(child, gridPosition);
      }
    }
  }

  private void fireMoved(@NotNull TreeNode oldParentNode, @NotNull TreeNode node) {
    if (oldParentNode == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    if (node == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }
    final TreeNode root = getRoot();
    if (root.listeners != null) {
      for (final Iterator it = root.listeners.iterator(); it.hasNext();) {
        final TreeNodeListener listener = (TreeNodeListener)it.next();
        listener.childRemoved(oldParentNode, node);
      }
    }
  }
}
