/*
 * Reads and edits the tracking settings of local branches in the git config that the repository
 * context exposes as metadata. Reads return null for refs that are not branches. Writes that
 * change tracking go through requireLocal first and fail with GitException for non-local refs.
 * addEntry finds the binding for a remote ref and passes it to addPath, which records it. The
 * config object is fetched from the context on every call rather than held in a field.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BranchConfigWriter implements TreeOperations {

  private final GitSvnRepository context;

  public BranchConfigWriter(GitSvnRepository context) {
    this.context = context;
  }

  @Override
  public GitRef getParent(GitRef localBranch) {
    if (!localBranch.isBranch()) {
      return null;
    } else {
      return getConfig().getBranchTracks(localBranch);
    }
  }

  @Override
  public VcsType getChild(GitRef localBranch) {
    if (!localBranch.isBranch()) {
      return null;
    } else {
      return getConfig().getBranchRemote(localBranch);
    }
  }

  /**
   * Looks up the remote for vcsType and asks its branch spec which binding matches child. It fails
   * when none matches, so only refs covered by that spec can be tracked.
   */
  @Override
  public void addEntry(@NotNull GitRef parent, @NotNull VcsType vcsType, @NotNull GitRef child) throws GitException {
    final BranchBinding binding = context
            .getRemotes()
            .getRemote(vcsType)
            .getBranchSpec()
            .findRefBinding(child);
    if (binding == null) {
      throw new GitException("Ref " + child + " doesn't match any binding for remote " + vcsType);
    }
    addPath(parent, vcsType, binding);
  }

  @Override
  public void addPath(@NotNull GitRef localBranch, @NotNull VcsType vcsType, @NotNull BranchBinding binding) throws GitException {
    requireLocal(localBranch, binding);
    getConfig().setBranchTracking(localBranch, vcsType, binding.getRemoteRef());
  }

  /**
   * Unlike open and addPath, this makes no local-branch check before removing the tracking
   * entries.
   */
  @Override
  public void finish(@NotNull GitRef localBranch) {
    getConfig().removeTrackingBranches(localBranch);
  }

  @Override
  public void open(@NotNull GitRef localBranch) throws GitException {
    requireLocal(localBranch, null);
    getConfig().removeBranch(localBranch);
  }

  /**
   * The binding only chooses the error message: when one is given, the message names the remote
   * ref that could not be tracked.
   */
  private void requireLocal(@NotNull GitRef localBranch, @Nullable BranchBinding binding) throws GitException {
    if (!localBranch.isBranch()) {
      if (binding != null) {
        throw new GitException("Branch " + localBranch + " cannot be set to track " + binding.getRemoteRef() + " because it is not local");
      } else {
        throw new GitException("Branch " + localBranch + " tracking configuration cannot be changed because it is not local");
      }
    }
  }

  private GitConfigFile getConfig() {
    return context.getMetadata();
  }
}
