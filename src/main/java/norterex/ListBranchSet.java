/*
 * Gives TagUtils a list of branch names and the current branch, stored by reference. Built by
 * TagUtils.ofRepository from the refs and the head ref of a repository.
 */
package norterex;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ListBranchSet extends TagUtils
{
  final List<BranchName> branches;
  final BranchName currentBranch;

  ListBranchSet( final List<BranchName> branches, final BranchName currentBranch )
  {
    this.branches = branches;
    this.currentBranch = currentBranch;
  }

  @Override
  protected @NotNull Collection<BranchName> getBranches()
  {
    return branches;
  }

  @Override
  protected @Nullable BranchName getCurrentBranch()
  {
    return currentBranch;
  }
}
