/*
 * Callbacks a root TreeNode sends on child insertion, child removal and node changes.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

interface TreeNodeListener {
  void childInserted(@NotNull TreeNode node, int childIndex);
  void childRemoved(@NotNull TreeNode parent, @NotNull TreeNode child);
  void nodeChanged(@NotNull TreeNode node);
}
