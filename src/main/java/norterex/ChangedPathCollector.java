/*
 * Turns change notifications into per-directory refresh requests collected in a shared file set.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Listener triggered when the underlying command notifies changes.
 */
class ChangedPathCollector implements PathChangeListener {

  final FileSet sink;
  final CommandRefreshTask owner;

  ChangedPathCollector(CommandRefreshTask owner, FileSet sink) {
    this.owner = owner;
    this.sink = sink;
  }

  @Override
  public void notifyChanged(@NotNull Changeset dir, @NotNull DepthLevel path, boolean depth) {
    // The key is the directory of the change set's root, and the request carries the repository
    // path, the depth level and the flag.
    sink.put(dir.getRoot().getDirectory(), new PathRefreshRequest(dir.getRepoPath(), path, depth));
  }
}
