/*
 * Hooks that decide whether a branch node may be rewritten, are told after a rewrite, and supply
 * optional graph and branch info for refs.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RewriteHandler {
  /**
   * Shared instance that refuses every rewrite.
   */
  public static final RewriteHandler DEFAULT = new NoOpRewriteHandler();

  boolean canRewrite(
    @NotNull BranchNode branchNode,
    @NotNull PluginInfoRegistrar registrar,
    @NotNull ClientEnvironment env,
    boolean force,
    boolean allowPrimaryLine
  );

  void onRewritten(@NotNull BranchNode branchNode, @NotNull RefIndex refs);

  @Nullable
  NodeKey getGraphInfo(@NotNull MarkedItem ref);

  @Nullable
  LogRefCategory getBranchInfo(@NotNull GroupItem item);
}
