/*
 * Declares the factory that builds a branch-to-commits map from branches and skip counts.
 */
package norterex;

import java.util.Collection;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public interface CommitMapFactory
{
   @NotNull
   BranchCommitMap create(Collection branches, Map skips);
}
