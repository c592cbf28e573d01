/*
 * Command bound to one tree and node: executing it turns on the tree's redraw-on-select mode and
 * reports whether the node is currently selected there. Both arguments are required, and null
 * raises IllegalArgumentException.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class ExpandNodeCommand implements NodeCommand {
  private final AbstractNodeTree tree;
  private final TreeNode node;

  ExpandNodeCommand(@NotNull AbstractNodeTree tree, @NotNull TreeNode node) {
    if (tree == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    if (node == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }
    this.tree = tree;
    this.node = node;
  }

  @Override
  public boolean execute() {
    tree.setRedrawOnSelect(true);
    return tree.isSelected(node);
  }
}
