/*
 * Holds one SVN link of a local branch, as RemoteInfo.fromRepository builds it: the SVN remote
 * entry, the VcsType, the raw link target and the resolved tracking branch. Through TrackingConfig
 * it reports the local branch and, as target, only the tracking branch that fromRepository kept.
 * getTargetRef is therefore null for untracked or unresolved links, while getUpstream always holds
 * the link target. These entries are never symbolic.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tracking config from Subversion.
 */
public class TrackingEntry implements TrackingConfig {
  private final BranchName localBranch;
  private final SvnRemoteEntry remoteEntry;
  /**
   * Null unless the link is marked tracked and its target resolves in the repository; getTargetRef
   * returns this value.
   */
  private final BranchName pushBranch;
  /**
   * The link's VcsType; RemoteInfo.trackedBranchesOf matches entries by it.
   */
  private final VcsType remoteObjectId;
  private final BranchName upstream;

  public TrackingEntry(@NotNull final BranchName localBranch, @NotNull final SvnRemoteEntry remoteEntry, @Nullable final BranchName pushBranch, @NotNull final VcsType remoteObjectId, @NotNull final BranchName upstream) {
    if (localBranch == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    if (remoteEntry == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }
    if (remoteObjectId == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
    }
    if (upstream == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
    }
    this.localBranch = localBranch;
    this.remoteEntry = remoteEntry;
    this.pushBranch = pushBranch;
    this.remoteObjectId = remoteObjectId;
    this.upstream = upstream;
  }

  @Override
  @NotNull
  public BranchName getRef() {
    final BranchName t = localBranch;
    if (t == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    }
    return t;
  }

  @Override
  @Nullable
  public BranchName getTargetRef() {
    return pushBranch;
  }

  @Override
  public boolean isSymbolic() {
    return false;
  }

  @Override
  public String toString() {
    // A null push branch prints as "null" through string concatenation.
    return localBranch + " " + pushBranch;
  }

  public VcsType getRemoteObjectId() {
    return remoteObjectId;
  }

  public BranchName getUpstream() {
    return upstream;
  }

  @NotNull
  public SvnRemoteEntry getRemoteEntry() {
    final SvnRemoteEntry t = remoteEntry;
    if (t == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    }
    return t;
  }

}
