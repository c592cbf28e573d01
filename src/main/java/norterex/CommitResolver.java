/*
 * Resolves a branch name for a commit inside a repository directory, using optional git-flow
 * settings and a ref source.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CommitResolver {
  @Nullable BranchName resolve(
          @NotNull File directory,
          @Nullable BranchName commitId,
          @Nullable GitFlowConfig gitFlowConfig,
          @NotNull RefSource repository
  );
}
