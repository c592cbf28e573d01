/*
 * Listens to the scan of one repository root and sets the shared flag when a file or nested
 * submodule shows a visible working-tree state or a valid index state. Nested submodules whose
 * status is modified or mismatched are appended to the shared pending list, which scanRepoState
 * drains to scan them in turn. Root callbacks are ignored and cancellation follows the shared
 * token.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class SubmoduleChangeDetector implements StatusListener {
  final RepoModelRefresher refresher;

  SubmoduleChangeDetector(RepoModelRefresher refresher, CancelCallback callback, List<RepositoryRoot> pending, RepositoryRoot repository, CancelToken cancelToken) {
    this.refresher = refresher;
    this.callback = callback;
    this.pending = pending;
    this.repository = repository;
    this.cancelToken = cancelToken;
  }
  final CancelCallback callback;
  final List<RepositoryRoot> pending;
  final RepositoryRoot repository;
  final CancelToken cancelToken;
  @Override
  public void onEntry(@NotNull final ChangedFile entry) {
    final StatusFlags flags = entry.getWorkingTreeStatus();
    final EntryInfo info = entry.getIndexStatus();

    // The flag is only ever set here; an entry without changes leaves it as it was.
    if (ItemDetail.isVisibleFilter(flags.getType(), null) || ((info != null) && ItemDetail.isValidKey(info.getType()))) {
      callback.set(true);
    }
  }

  @Override
  public void onRoot(@NotNull final StatusEntry5 entry, @NotNull final DepthLevel depth) {
    // do nothing
  }

  @Override
  public void onStatus(@NotNull final StatusEntry submodule) {
    final SubmoduleStatusType submoduleStatus = submodule.getWorkingTreeStatus();
    final EntryInfo info = submodule.getIndexStatus();

    if (ItemDetail.isVisibleFilter(null, submoduleStatus) || ((info != null) && ItemDetail.isValidKey(info.getType()))) {
      callback.set(true);
    }

    // The queued root is the submodule's head path resolved against the repository being scanned,
    // so nested levels are queued and checked the same way.
    if (SubmoduleStatusType.isModifiedOrMismatch(submoduleStatus)) {
      // Check for changes in this submodule recursively
      pending.add(new DirectoryRepository(repository.resolve(submodule.getHead())));
    }
  }

  @Override
  public boolean isCancelled() {
    return this.cancelToken.isCancelled();
  }
}
