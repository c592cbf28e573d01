package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An abstract renderer factory that adds node tooltips to the tree.
 */
public abstract class BaseNodeRendererFactory implements NodeRendererFactory {
  /**
   * Return the content to draw for node. The return may be null if there
   * is no content to draw for node.
   */
  @Nullable
  public abstract Drawable createContent(@NotNull TreeNode node, @NotNull NodeCommand command);

  /**
   * Fill in the content for the node in the buffer.
   */
  public abstract void fillContent(@NotNull TreeNode node, @NotNull NodeCommand command, @NotNull TextAttributes buffer);

  /**
   * Only checks that both arguments are non-null.
   */
  protected void checkNodeArgs(@NotNull TreeNode node, @NotNull TextAttributes buffer) {
    if (node == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    if (buffer == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }
  }

  @Override
  @NotNull
  public NodeRenderer createRenderer(@NotNull final AbstractNodeTree tree) {
    if (tree == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    // The returned renderer is the tooltip handler; the tooltip controller is wired only through
    // the provider below.
    final TreeTooltipHandler handler = new TreeTooltipHandler(tree, this);
    final MultiLineTooltip tooltip = new MultiLineTooltip(tree.getTree());
    // Delay in milliseconds before the tooltip controller acts.
    tooltip.setDelay(10000);
    tooltip.setVerticalGap(tree.getTree().getItemHeight());
    tooltip.setListener(point -> {
      if (tree == null) {
        throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      }
      // No item under the pointer clears the tooltip; an item without a node leaves the current
      // content as it is.
      final BlockSplit item = tree.getItemAt(point);
      if (item == null) {
        tooltip.setContent((StyledTextBuilder)null);
        return;
      }
      // The item may carry no node.
      final TreeNode node = (TreeNode)item.getFirst();
      if (node == null) return;
      final StyledTextBuilder buffer = new StyledTextBuilder();
      checkNodeArgs(node, buffer);
      tooltip.setContent(buffer);
    });

    if (handler == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    }
    return handler;
  }

  /**
   * No header by default; subclasses may override.
   */
  @Nullable
  public ItemSource2 getHeader() {
    return null;
  }
}
