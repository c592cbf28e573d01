/*
 * Default RewriteHandler that refuses every rewrite and supplies no extra data. canRewrite returns
 * false, onRewritten does nothing, and both lookups return null. Each method still validates its
 * non-null arguments first, so a null argument fails with IllegalArgumentException even though the
 * value would otherwise be ignored.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class NoOpRewriteHandler implements RewriteHandler {
  @Override
  public boolean canRewrite(
    @NotNull BranchNode branchNode,
    @NotNull PluginInfoRegistrar registrar,
    @NotNull ClientEnvironment env,
    boolean force,
    boolean allowPrimaryLine
  ) {
    if (branchNode == null) {
      throw new IllegalArgumentException("Argument " + 0 + " for @NotNull parameter must not be null");
    }
    if (registrar == null) {
      throw new IllegalArgumentException("Argument " + 1 + " for @NotNull parameter must not be null");
    }
    if (env == null) {
      throw new IllegalArgumentException("Argument " + 2 + " for @NotNull parameter must not be null");
    }
    // The force and allowPrimaryLine flags have no effect; the answer is false for any input.
    return false;
  }

  @Override
  public void onRewritten(@NotNull BranchNode branchNode, @NotNull RefIndex refs) {
    if (branchNode == null) {
      throw new IllegalArgumentException("Argument " + 0 + " for @NotNull parameter must not be null");
    }
    if (refs == null) {
      throw new IllegalArgumentException("Argument " + 1 + " for @NotNull parameter must not be null");
    }
  }

  @Override
  @Nullable
  public NodeKey getGraphInfo(@NotNull MarkedItem ref) {
    if (ref == null) {
      throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
    }
    // A null result means no graph info is offered for any ref; getBranchInfo likewise offers no
    // category.
    return null;
  }

  @Override
  @Nullable
  public LogRefCategory getBranchInfo(@NotNull GroupItem item) {
    if (item == null) {
      throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
    }
    return null;
  }
}
