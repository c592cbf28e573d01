/*
 * Background updater that keeps RevisionCache's CacheEntry values current. For each VALID
 * repository state it opens a session and checks whether the head or the phaseroots file changed;
 * if so, it reloads the ancestor list and current branch into the entry. The base class calls
 * createEmptyState, isStateRelevant and updateState, which forward to syncStates, isStillValid and
 * refreshValue with the concrete types. Entries are written while holding the owning cache's lock,
 * the same lock findStatus takes.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;

final class CacheLoader extends ProjectStateUpdater {
  private final RevisionCache owner;
  private final SessionFactory store;

  public CacheLoader(@NotNull final ItemSource4 items, @NotNull final RevisionCache owner, @NotNull final SessionFactory store) {
    super(owner, items);
    this.owner = owner;
    this.store = store;
  }

  protected boolean isStillValid(final RepoState state, final LocalRepository localRepository) {
    // Only states whose status is VALID are refreshed; any other status, including null, is
    // skipped.
    return state.getStatus() == RepositoryStatus.VALID;
  }

  protected CacheEntry syncStates() {
    return new CacheEntry();
  }

  @SneakyThrows
  protected boolean refreshValue(final RepoState state, final CacheEntry entry, final CancelToken cancelToken) {
    final List files = new ArrayList();
    final CommandSession session = this.store.create(new DirectoryRepository(state.getDirectory()));
    TextSource2 headCommit;
    long lastModified;
    RefName branch;
    try {
      final HgRepository repo = session.getSession();
      if (repo.hasHgDir()) {
        headCommit = repo.getHeadRevision();
        // A head that no longer matches the snapshot means the state itself is out of date, so the
        // entry is left for a later pass.
        if (!Objects.equals(headCommit, state.getHeadCommit())) {
          return false;
        }
        final TextSource2 oldHeadCommit = entry.getHeadCommit();
        final long lastModified2 = entry.getLastModified();
        final File file = HgRepository.getHgDir(state.getDirectory());
        // The modification time of store/phaseroots serves as a change marker; File.lastModified
        // yields 0 when the file is missing.
        lastModified = new File(file, "store/phaseroots").lastModified();
        // Nothing to reload while neither the head nor the phase roots have changed.
        if (Objects.equals(headCommit, oldHeadCommit) && lastModified == lastModified2) {
          return false;
        }
        files.addAll(AncestorCollector.collectAncestors(repo).getAncestors());
        branch = repo.getCurrentBranch();
      }
      else {
        // Without an hg directory the entry is reset to an empty list with no head, no branch and
        // timestamp 0.
        lastModified = 0L;
        headCommit = null;
        branch = null;
      }
      // Locking on the owner keeps these three writes atomic with respect to
      // RevisionCache.findStatus, which is synchronized on the same object.
      synchronized (this.owner) {
        entry.update(files, branch);
        entry.setHeadCommit(headCommit);
        entry.setLastModified(lastModified);
      }
    }
    finally {
      // Runs on every path, including the early false returns inside the try.
      session.release();
    }
    return true;
  }

  @Override
  protected StateHolder createEmptyState() {
    return this.syncStates();
  }

  @Override
  protected boolean isStateRelevant(final RepositoryRoot repository, final FileModel fileModel) {
    return this.isStillValid((RepoState)repository, (LocalRepository)fileModel);
  }

  @Override
  protected boolean updateState(final RepositoryRoot repository, final StateHolder state, final CancelToken cancelToken) {
    return this.refreshValue((RepoState)repository, (CacheEntry)state, cancelToken);
  }
}
