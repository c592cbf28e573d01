/*
 * Adapts any object graph to TreeAdapter by wrapping each object in an ObjectValue node. Listing
 * children and ordering values are both delegated to the supplied ChildLister.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class ListTreeAdapter implements TreeAdapter {
  private final ChildLister childLister;

  public ListTreeAdapter(@NotNull ChildLister childLister) {
    this.childLister = childLister;
  }

  @Override
  @NotNull
  public List getChildren(@NotNull TreeNode parent) {
    // The cast assumes every node came from createNode; any other TreeNode type throws
    // ClassCastException.
    ObjectValue holder = (ObjectValue)parent;
    Object node = holder.getValueOrNull();
    List children = this.childLister.getChildren(node);
    return children;
  }

  @Override
  @NotNull
  public TreeNode createNode(@NotNull Object node) {
    ObjectValue value = new ObjectValue(node);
    return value;
  }

  @Override
  public boolean setValue(@NotNull TreeNode treeNode, @NotNull Object value) {
    ObjectValue holder = (ObjectValue)treeNode;
    // This compares by identity, not equals, so an equal but distinct object still replaces the
    // held value and returns true.
    if (holder.getValueOrNull() == value) {
      return false;
    } else {
      holder.setValue(value);
      return true;
    }
  }

  @Override
  public int compareValues(@NotNull TreeNode treeNode, @NotNull Object value) {
    ObjectValue holder = (ObjectValue)treeNode;
    return this.childLister.compare(holder.getValueOrNull(), value);
  }
}
