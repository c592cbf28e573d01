/*
 * Status-scan callback that decides which selected paths must be staged before a commit. Each
 * selected path is handled at most once, because it is removed from a private copy of the
 * selection the first time it is seen. Paths that need staging are appended to the list the caller
 * passes in, which the caller owns.
 */
package norterex;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

final class CommitStageListener extends CancelAwareCallbacks {
  private final Set pendingPaths;
  private final List stagedPaths;

  public CommitStageListener(Collection paths, List stagedPaths) {
    super(CancelToken.NEVER);

    // Copies the selection so that removing handled paths never alters the caller's collection.
    this.pendingPaths = new HashSet<>(paths);
    this.stagedPaths = stagedPaths;
  }

  @Override
  public void onEntry(@NotNull ChangedFile entry) {
    UnixPath path = entry.getPath();
    if (!this.pendingPaths.remove(path)) {
      // not selected or already handled
      return;
    }

    EntryInfo head = entry.getIndexStatus();
    IndexStatusType headKind = head != null ? head.getType() : null;
    FileStatusType workingTreeKind = entry.getWorkingTreeStatus().getType();
    if ((headKind == IndexStatusType.REMOVED) && (workingTreeKind == FileStatusType.MISSING)) {
      // the removal is already in the index
      return;
    }

    // working tree changes have to be staged before the commit
    if (!FileStatusType.isUnchangedKind(workingTreeKind)) {
      this.stagedPaths.add(path);
    }
  }

  @Override
  public void onStatus(@NotNull StatusEntry entry) {
    UnixPath path = entry.getHead();
    if (!this.pendingPaths.remove(path)) {
      // not selected or already handled
      return;
    }

    // A status entry is staged whenever isIgnorable rejects its working tree status.
    if (!SubmoduleStatusType.isIgnorable(entry.getWorkingTreeStatus(), true)) {
      this.stagedPaths.add(path);
    }
  }
}
