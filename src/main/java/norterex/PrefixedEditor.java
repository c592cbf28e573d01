/*
 * Wraps a DeltaEditor so that each path argument it receives is treated as relative to basePath
 * and forwarded with basePath joined on, copy sources included. openRoot also opens the
 * directories along basePath on the delegate, and closeEdit closes baseDepth directories before
 * finishing, so callers edit only below the base while the delegate sees the full tree. Property
 * names, revisions and checksums pass through unchanged. An item must be registered before
 * openRoot to take the place of the plain openDir at its path.
 */
package norterex;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNCommitInfo;
import org.tmatesoft.svn.core.SVNPropertyValue;
import org.tmatesoft.svn.core.io.diff.SVNDiffWindow;

public class PrefixedEditor implements DeltaEditor {
  private final String basePath;
  private final DeltaEditor delegate;
  /**
   * Segment count of basePath, computed once; closeEdit closes this many directories on the
   * delegate before closing the edit itself.
   */
  private final int baseDepth;
  /**
   * Items keyed by their path; openRoot uses one instead of openDir when its path comes up.
   * Registering a second item for the same path replaces the first.
   */
  private final Map subEditors;

  public PrefixedEditor(DeltaEditor delegate, String basePath) {
    this.delegate = delegate;
    this.basePath = basePath;
    this.baseDepth = PathUtils3.countSegments(basePath);

    this.subEditors = new HashMap();
  }

  public void register(ChangeItem item) {
    subEditors.put(item.getPath(), item);
  }

  @Override
  public void addWithCopy(@NotNull BranchBinding binding, @Nullable String path, long revision) {
    // A null path is passed on as null instead of being joined with basePath.
    delegate.addWithCopy(binding, path == null ? null : PathUtils3.joinPaths(basePath, path), revision);
  }

  @Override
  public void openWithRevision(@NotNull BranchBinding binding, long revision) {
    delegate.openWithRevision(binding, revision);
  }

  @Override
  public void flush() {
    delegate.flush();
  }

  @Override
  public void openRootNode(@NotNull BranchBinding binding) {
    delegate.openRootNode(binding);
  }

  @Override
  public void targetRevision(long revision) {
    delegate.targetRevision(revision);
  }

  // Reopens every directory above the base path, using a registered item where one exists.
  @Override
  public void openRoot(long revision) {
    delegate.openRoot(revision);

    for (String path : (Iterable<String>) PathUtils3.subPathSegments(basePath, 1, true)) {
      ChangeItem item = (ChangeItem) subEditors.get(path);
      if (item == null) {
        delegate.openDir(path, revision);
      } else {
        // The registered item decides how this directory is opened on the delegate, in place of a
        // plain openDir.
        item.visitOpen(delegate, revision);
      }
    }
  }

  @Override
  public void deleteEntry(@NotNull String path, long revision) {
    delegate.deleteEntry(PathUtils3.joinPaths(basePath, path), revision);
  }

  @Override
  public void absentDir(@NotNull String path) {
    delegate.absentDir(PathUtils3.joinPaths(basePath, path));
  }

  @Override
  public void absentFile(@NotNull String path) {
    delegate.absentFile(PathUtils3.joinPaths(basePath, path));
  }

  @Override
  public void addDir(@NotNull String path, @Nullable String copyFromPath, long revision) {
    delegate.addDir(PathUtils3.joinPaths(basePath, path),
      copyFromPath == null ? null : PathUtils3.joinPaths(basePath, copyFromPath), revision);
  }

  @Override
  public void openDir(@NotNull String path, long revision) {
    delegate.openDir(PathUtils3.joinPaths(basePath, path), revision);
  }

  @Override
  public void changeDirProperty(@NotNull String name, SVNPropertyValue value) {
    // Directory properties carry no path, so the name passes through unchanged and applies to
    // whatever directory the delegate has open.
    delegate.changeDirProperty(name, value);
  }

  @Override
  public void closeDir() throws IssueException {
    // Forwarded one-for-one; the extra closes for the base directories happen only in closeEdit.
    delegate.closeDir();
  }

  @Override
  public void addFile(@NotNull String path, @Nullable String copyFromPath, long copyFromRevision) {
    delegate.addFile(PathUtils3.joinPaths(basePath, path),
      copyFromPath == null ? null : PathUtils3.joinPaths(basePath, copyFromPath),
      copyFromRevision);
  }

  @Override
  public void openFile(@NotNull String path, long revision) {
    delegate.openFile(PathUtils3.joinPaths(basePath, path), revision);
  }

  @Override
  public void changeFileProperty(@NotNull String path, @NotNull String name, SVNPropertyValue value) {
    delegate.changeFileProperty(PathUtils3.joinPaths(basePath, path), name, value);
  }

  @Override
  public void closeFile(@NotNull String path, @Nullable String textChecksum) throws IssueException {
    delegate.closeFile(PathUtils3.joinPaths(basePath, path), textChecksum);
  }

  @Override
  public SVNCommitInfo closeEdit() throws IssueException {
    // openRoot should have run first, since these closes are for the base directories it opened.
    for (int i = 0; i < baseDepth; i++) {
      delegate.closeDir();
    }
    return delegate.closeEdit();
  }

  @Override
  public void abortEdit() {
    // Passes straight through without closing the base directories.
    delegate.abortEdit();
  }

  @Override
  public void applyTextDelta(@NotNull String path, String baseChecksum) {
    delegate.applyTextDelta(PathUtils3.joinPaths(basePath, path), baseChecksum);
  }

  @Override
  public OutputStream textDeltaChunk(@NotNull String path, @NotNull SVNDiffWindow diffWindow) {
    return delegate.textDeltaChunk(PathUtils3.joinPaths(basePath, path), diffWindow);
  }

  @Override
  public void textDeltaEnd(@NotNull String path) {
    delegate.textDeltaEnd(PathUtils3.joinPaths(basePath, path));
  }

  @Override
  public void finishPending() {
    delegate.finishPending();
  }
}
