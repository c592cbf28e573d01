/*
 * Gives TagUtils a collection of branch names and a possibly null current branch, stored by
 * reference. Built by TagUtils.ofView, which returns it as a TagStore.
 */
package norterex;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

final class CollectionBranchView extends TagUtils
{
  final Collection<BranchName> branches;
  final BranchName currentBranch;

  CollectionBranchView( final Collection<BranchName> branches, final BranchName currentBranch )
  {
    this.branches = branches;
    this.currentBranch = currentBranch;
  }

  @Override
  protected @NotNull Collection<BranchName> getBranches()
  {
    return this.branches;
  }

  @Override
  protected BranchName getCurrentBranch()
  {
    return this.currentBranch;
  }
}
