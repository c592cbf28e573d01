/*
 * Creation hook used by RepoState.load. It receives the values read from the repository in the
 * RepoState constructor's parameter order and returns the snapshot, so callers can supply their
 * own construction.
 */
package norterex;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RepoStateFactory {
  RepoState create(@NotNull final File p0, @Nullable final TextSource2 p1, @Nullable final LogEntry p2, final int p3, @Nullable final RepositoryStatus p4, @NotNull final HgRepositoryState p5, final boolean p6, @Nullable final RefName p7, @Nullable final RefName p8, @NotNull final List p9, @Nullable final BookmarkInfo p10, @NotNull final RemoteList p11, @NotNull final ExcludeSet p12);
}
