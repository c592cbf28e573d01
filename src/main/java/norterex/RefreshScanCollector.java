/*
 * Receives scan callbacks and turns each changed file or submodule into a FileState2 bound to the
 * given repository snapshot, appending it to the shared files list. When the path set is non-null,
 * every reported path, roots included, is also added to it, so the caller can tell which paths the
 * scan visited. Cancellation follows the shared token.
 */
package norterex;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class RefreshScanCollector implements StatusListener {
  final RepoModelRefresher refresher;

  RefreshScanCollector(RepoModelRefresher refresher, Set<UnixPath> callback, GitRepoSnapshot repo, List<FileState2> files, CancelToken cancelToken) {
    this.refresher = refresher;
    this.callback = callback;
    this.repo = repo;
    this.files = files;
    this.cancelToken = cancelToken;
  }
  final Set<UnixPath> callback;
  final GitRepoSnapshot repo;
  final List<FileState2> files;
  final CancelToken cancelToken;
  @Override
  public void onEntry(@NotNull final ChangedFile entry) {
    final UnixPath path = entry.getPath();

    // The path set is null when the caller scans the whole tree and needs no record of visited
    // paths.
    if (callback != null) {
      callback.add(path);
    }

    final StatusFlags fsStatus = entry.getWorkingTreeStatus();
    final EntryInfo mode = entry.getIndexStatus();

    final UnixPath newPath = entry.getRelativePath();

    final LfsLockState settings = entry.getSettings();
    final FileState2 resource = FileState2.create(path, newPath, repo, EntryKind.FILE, fsStatus, mode, null, settings, null, entry.exists(), entry.getSize(), entry.getLastModified());

    files.add(resource);
  }

  @Override
  public void onRoot(@NotNull final StatusEntry5 entry, @NotNull final DepthLevel depth) {
    if (callback != null) {
      callback.add(entry.getPath());
    }
  }

  @Override
  public void onStatus(@NotNull final StatusEntry entry) {
    final UnixPath worktreePath = entry.getWorktree();

    if (callback != null) {
      callback.add(worktreePath);
    }

    final SubmoduleStatusType smStatus = entry.getWorkingTreeStatus();
    final EntryInfo mode = entry.getIndexStatus();
    final UnixPath objectId = entry.getHead();
    // Submodule entries get no file-system flags, empty lock state, size and timestamp zero, and
    // are always marked as existing; the head path takes the place a file entry uses for its
    // relative path.
    final FileState2 resource = FileState2.create(worktreePath, objectId, repo, EntryKind.SUBMODULE, null, mode, smStatus, LfsLockState.EMPTY, null, true, 0L, 0L);

    files.add(resource);
  }

  @Override
  public boolean isCancelled() {
    return cancelToken.isCancelled();
  }
}
