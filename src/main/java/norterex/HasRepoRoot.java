/*
 * Implemented by things that may belong to a repository root; getRoot may return null.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public interface HasRepoRoot {
  @Nullable
  RepositoryRoot getRoot();
}
