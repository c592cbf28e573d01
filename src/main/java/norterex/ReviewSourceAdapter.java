/*
 * Pairs a repository handle with a commit account as a snapshot source that is always active and
 * always uses the diamond style.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ReviewSourceAdapter extends PluginInfo implements SnapshotSource {
  private final RepoHandle repo;
  private final GitCommitInfo account;

  public ReviewSourceAdapter(@NotNull RepoHandle repo, @NotNull GitCommitInfo account) {
    this.repo = repo;
    this.account = account;
  }

  @Override
  public DotStyle getSnapshot() {
    return DotStyle.DIAMOND;
  }

  @Override
  public boolean isActive() {
    return true;
  }

  @NotNull
  public RepoHandle getRepo() {
    RepoHandle repo = this.repo;
    return repo;
  }

  @NotNull
  public GitCommitInfo getAccount() {
    GitCommitInfo account = this.account;
    return account;
  }
}
