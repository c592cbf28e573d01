package norterex;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Renderer for tree nodes; as a NodeEventHandler it also receives the node events of the tree it
 * draws.
 */
public interface NodeRenderer extends NodeEventHandler {
  /**
   * Return the measured width for node n.
   */
  int measureNode(@NotNull GC gc, @NotNull TreeNode n, @NotNull Control control);

  /**
   * Return the tooltip text at the given point.
   *
   * @return tooltip value, or null if there is none
   */
  @Nullable
  String tooltipAt(@NotNull TreeNode node, @NotNull Point point);

  /**
   * Get label string for node N.
   *
   * @param n     context node.
   * @param hover hover flag.
   * @return label raw text.
   */
  @NotNull
  String labelFor(@NotNull TreeNode n, boolean hover);
}
