/*
 * Creates a BranchSelector for a repository root, which may be null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface BranchSelectorFactory extends ContextSource
{
  @NotNull
  BranchSelector createBranchSelector(@Nullable RepositoryRoot repo);
}
