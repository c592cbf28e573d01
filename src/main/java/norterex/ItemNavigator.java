/*
 * Type-to-find navigation over a node tree. Each search runs the matcher compiled from the typed
 * text over the nodes the factory collects, keeping their order, and moves the tree selection to
 * one match chosen by direction. The selected node's position among the matches drives previous
 * and next stepping, which wraps around.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ItemNavigator extends SpeedSearchBase {
  public static void create(@NotNull AbstractNodeTree view, @NotNull TreeMatcher filterFactory) {
    new ItemNavigator(view, filterFactory);
  }

  private final AbstractNodeTree view;
  private final TreeMatcher filterFactory;

  private ItemNavigator(@NotNull AbstractNodeTree view, @NotNull TreeMatcher filterFactory) {
    super(view.getTree());
    this.view = view;
    this.filterFactory = filterFactory;
  }

  @Override
  protected boolean search(@NotNull String text, int direction) {
    ObjectFilter matcher = filterFactory.compile(text);
    List nodes = filterFactory.collectNodes(view);

    TreeNode selectedNode = view.getSingleSelection();
    // If the current selection is outside the collected nodes, the search fails rather than
    // jumping elsewhere.
    if (selectedNode != null && !nodes.contains(selectedNode)) {
      return false;
    }

    List matches = new ArrayList();
    int selectedIndex = 0;
    for (TreeNode node : (List<TreeNode>) nodes) {
      // selectedIndex becomes the number of matches that come before the selection, because it is
      // taken before the selection itself is tested. With nodes A, B, C, D, matches B and D, and C
      // selected, the value is 1.
      if (selectedNode != null && node == selectedNode) {
        selectedIndex = matches.size();
      }
      if (matcher.accepts(node)) {
        matches.add(node);
      }
    }

    // When nothing matches, the selection is left unchanged and the search reports failure.
    if (matches.isEmpty()) {
      return false;
    }

    TreeNode node = (TreeNode) matches
        .get(computeIndex(direction, matches, selectedNode, selectedIndex));
    view.setSelectedNode(node);
    return true;
  }

  // direction: -2 first match, 2 last match, 0 current match, -1 previous and 1 next match relative to the selection
  private int computeIndex(int direction, List matches, @Nullable TreeNode selectedNode, int selectedIndex) {
    if (direction == -2) {
      return 0;
    }
    if (direction == 2) {
      return matches.size() - 1;
    }

    if (selectedNode == null) {
      return 0;
    }

    // When the selection is not itself a match, "previous" passes selectedIndex-1, while "next"
    // and "current" both pass selectedIndex, the first match after it. With C selected above,
    // "next" passes 1 (D) and "previous" passes 0 (B). When the selection is a match,
    // selectedIndex equals its own index, so "next" passes index+1.
    int index = matches.indexOf(selectedNode);
    if (index < 0) {
      if (direction == -1) {
        return wrapIndex(selectedIndex - 1, matches.size());
      }
      return wrapIndex(selectedIndex, matches.size());
    } else {
      if (direction == 0) {
        return index;
      }
      if (direction == -1) {
        return wrapIndex(selectedIndex - 1, matches.size());
      }
      return wrapIndex(selectedIndex + 1, matches.size());
    }
  }
}
