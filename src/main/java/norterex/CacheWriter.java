/*
 * Pushes repository status to a FileActions sink and registers itself with RevisionCache on
 * construction. After each cache change it visits every entry and stages the ancestor count and
 * branch name for that directory. On a tree item change it commits the directory, flagged when the
 * repository is not VALID or the file is not TRACKED.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public final class CacheWriter extends ChangeListenerAdapter implements FileStateVisitor, StateUpdateListener {
  private final FileActions output;
  private final RevisionCache cache;

  public CacheWriter(@NotNull final FileActions output, @NotNull final RevisionCache cache) {
    this.output = output;
    this.cache = cache;
    cache.addListener((StateUpdateListener)this);
  }

  @Override
  public void onBeforeChange() {
  }

  @Override
  public void onAfterChange() {
    this.cache.forEachEntry((FileStateVisitor)this);
  }

  public void writeStatus(final File file, final CacheEntry entry) {
    final RefName branch = entry.getBranch();
    // The first count is the number of cached ancestors and the second is always zero; a missing
    // branch is passed as null.
    this.output.stagePatch(file, entry.getFiles().size(), 0, (branch != null) ? branch.getName() : null);
  }

  @Override
  public void onItemChanged(@NotNull final TreeController tree, final boolean flag) {
    final LocalChange change = (LocalChange)tree.getRoot().getRootState();
    final File directory = change.getNodeContext().getTarget().getDirectory();
    final var node = (HgRepositoryNode) Assertions.checkNotNull(change.getNodeContext().getTarget());
    final RepositoryStatus status = node.getStatus();
    final RefName branch = node.getCurrentBranch();
    // Unlike writeStatus, a missing branch is sent here as an empty string.
    this.output.commitChanges(directory, status != RepositoryStatus.VALID || change.getFileStatus() != FileStatus.TRACKED, (branch != null) ? branch.getName() : "", false);
  }

  @Override
  public void visit(final File file, final Object o) {
    this.writeStatus(file, (CacheEntry)o);
  }
}
