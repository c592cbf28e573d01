/*
 * Immutable record of what one repository root is synced against: the chosen remote URL entry, the
 * current local branch, an optional tracked branch and a pull flag. The sync command builds one
 * per root, and the sync task reads it back from a map keyed by root.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class BranchSyncEntry
{
  private final RemoteUrlEntry remote;
  private final BranchName currentBranch;
  private final BranchName trackedBranch;
  private final boolean pullEnabled;


  public BranchSyncEntry(final @NotNull RemoteUrlEntry remote, final @NotNull BranchName currentBranch,
    final BranchName trackedBranch, final boolean pullEnabled)
  {
    this.remote = remote;
    this.currentBranch = currentBranch;
    this.trackedBranch = trackedBranch;
    this.pullEnabled = pullEnabled;
    // The tracked branch may be null only when the remote's entry is active, which is the
    // single-remote shortcut taken by the sync command.
    Assertions.check(trackedBranch != null || remote.getEntry().isActive());
  }


  @Override
  public String toString()
  {
    return this.remote + ";current-branch=" + this.currentBranch + ";tracked-branch=" + this.trackedBranch;
  }


  public RemoteUrlEntry getRemote()
    {return this.remote;}


  public BranchName getCurrentBranch()
    {return this.currentBranch;}


  public boolean isPullEnabled()
    {return this.pullEnabled;}
}
