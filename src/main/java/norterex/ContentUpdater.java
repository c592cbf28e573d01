/*
 * Keeps the blame model's origin content in step with its origin position, on the SWT UI thread.
 * `updateContent` returns early when the selection already matches, and clears the origin when
 * inputs are incomplete. It reuses the loaded diff when both paths and the text options are
 * unchanged. Otherwise it schedules a `DiffTask` whose `ContentReadCallback` writes the new result
 * back through `setOriginSelection`.
 */
package norterex;

import java.util.Objects;

public class ContentUpdater extends CompareUpdaterBase {
  
  private static final Logger2 LOG = LoggerFactory.getLogger("deepgit.updating");
  
  private final DialogParent dialogParent;
  private final FileBackedCache context;
  final Disposable disposable;
  final BlameModel blame;
  
  public ContentUpdater(BlameModel blame, FileBackedCache context, TaskContext ctx,
      Disposable disposable, DialogParent listener) {
    super(ctx);
    this.blame = blame;
    this.context = context;
    this.disposable = disposable;
    this.dialogParent = listener;
  }
  
  public void updateContent() {
    if (!isNotDisposed()) {
      return;
    }
    BlameLocation position = blame.getOriginSelection();
    BlameLocation originPosition = blame.getOriginPosition();
    Change originMatch = blame.getOriginMatch();
    ComparisonContext comparison = blame.getOriginLines();
    Change selection = comparison != null ? comparison.getSelection() : null;
    // No work is needed when the shown selection equals the wanted origin position and its match
    // is the very same `Change` object (compared by identity, not equals).
    if (Objects.equals(position, originPosition) && selection == originMatch) {
      return;
    }
    ConflictRegion commitFile = blame.getCandidateFile();
    SourcedPath beforePath = blame.getOriginFileId();
    SourcedPath afterPath = blame.getOriginBaseId();
    RefMapping renameInfo = blame.getOriginDiff();
    // Any rename info must pair exactly the wanted before path (first) and after path (second).
    Assertions.check(renameInfo == null || Objects.equals(renameInfo.getFirst(), beforePath) &&
        Objects.equals(renameInfo.getSecond(), afterPath));
    if (!originPosition.isComplete() || (beforePath == null && afterPath == null) ||
        blame.getBlameSource() == null) {
      // Nothing to read, clear the origin content
      blame.setOriginSelection(originPosition, null, null, null, null);
      return;
    }
    // `isComplete` passed above, so the commit is non-null at this point.
    DirectoryRepository repository = Assertions.checkNotNull(originPosition.getCommit());
    DiffResult result = blame.getOriginContent();
    // Takes the paths from the commits of the currently loaded `DiffResult`, so they can be
    // compared with the wanted before and after paths.
    Commit oldCommit = result != null ? result.getBeforeCommit() : null;
    SourcedPath oldPath = oldCommit != null ? oldCommit.getSourcedPath() : null;
    Commit newCommit = result != null ? result.getAfterCommit() : null;
    SourcedPath newPath = newCommit != null ? newCommit.getSourcedPath() : null;
    if (result != null && Objects.equals(oldPath, beforePath) && Objects.equals(newPath,
        afterPath) &&
        Objects.equals(position.getFile(), originPosition.getFile())) {
      // Origin content is already loaded for these paths
      blame.setOriginSelectionWithDiff(originPosition, originMatch, renameInfo);
      return;
    }
    LOG.debug("Reading origin content for " + commitFile + " (beforeCommitPath=" +
        beforePath + ";afterCommitPath=" + afterPath + ")");
    ReadOptions options = new ReadOptions(blame.getIgnoreBlankLines(), blame.getCharset());
    ContentCallback contentReadCallback = new ContentReadCallback(this, originPosition, originMatch);
    DiffTask task = new DiffTask(commitFile, beforePath, afterPath, renameInfo,
        repository, blame.getCharset(), context, options, contentReadCallback, dialogParent);
    // The region, both paths and the text options are passed along with the task; the callback
    // checks `isNotDisposed` before it updates the model.
    scheduleUpdate(commitFile, beforePath, afterPath, originPosition.getFile(), task);
  }
  
  /**
   * Must run on the SWT thread, which `checkSwtThread` enforces; package-private so
   * `ContentReadCallback` can call it.
   */
  final boolean isNotDisposed() {
    UiThread.checkSwtThread();
    return !disposable.isDisposed();
  }
  
}
