/*
 * Gives TagUtils a fixed collection of branch names and a possibly null current branch, kept as
 * given without copying, so all of its naming rules run over them. Built by TagUtils.of.
 */
package norterex;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

final class CollectionBranchSet extends TagUtils
{
  final Collection<BranchName> branches;
  final BranchName currentBranch;

  CollectionBranchSet( final Collection<BranchName> branches, final BranchName currentBranch )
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
  protected BranchName getCurrentBranch()
  {
    return currentBranch;
  }
}
