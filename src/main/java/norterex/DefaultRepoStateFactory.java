/*
 * Default RepoStateFactory used by the short RepoState.load overload. It passes every argument
 * unchanged, in the same order, to the RepoState constructor. Another factory can therefore build
 * a different RepoState subclass without touching the loading logic.
 */
package norterex;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class DefaultRepoStateFactory implements RepoStateFactory {
  @Override
  public RepoState create(@NotNull final File root, @Nullable final TextSource2 headCommit, @Nullable final LogEntry headInfo, final int headRevision, @Nullable final RepositoryStatus status, @NotNull final HgRepositoryState kind, final boolean initialized, @Nullable final RefName previousBranch, @Nullable final RefName currentBranch, @NotNull final List branchNames, @Nullable final BookmarkInfo currentBranchInfo, @NotNull final RemoteList refStatus, @NotNull final ExcludeSet excludes) {
    return new RepoState(root, headCommit, headInfo, headRevision, status, kind, initialized, previousBranch, currentBranch, branchNames, currentBranchInfo, refStatus, excludes);
  }
}
