package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A factory for node renderers.
 */
public interface NodeRendererFactory {
  /**
   * Create a renderer for the tree provided.
   */
  @NotNull
  NodeRenderer createRenderer(@NotNull AbstractNodeTree tree);
}
