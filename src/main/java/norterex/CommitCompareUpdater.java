/*
 * Starts background diff work for the origin file currently selected in a BlameModel and writes
 * the result back to the model. update runs on the SWT thread and decides from the model's state
 * whether to skip, clear the compare file, or build a DiffTask. The task is handed to the base
 * class's scheduleUpdate, which skips inputs equal to the last ones scheduled. A CompareListener
 * built with this updater receives the result and stores it in the model, but only while the
 * Disposable has not been disposed.
 */
package norterex;

import java.util.Objects;

public class CommitCompareUpdater extends CompareUpdaterBase {

  private static final Logger2 TASK_NAME = LoggerFactory.getLogger("deepgit.updating");
  private final DialogParent dialogParent;

  private final FileBackedCache sources;
  final Disposable disposable;
  final BlameModel model;

  public CommitCompareUpdater(BlameModel model, FileBackedCache sources, TaskContext taskContext,
      Disposable disposable, DialogParent executor) {
    super(taskContext);

    this.model = model;
    this.sources = sources;
    this.disposable = disposable;
    this.dialogParent = executor;
  }

  /**
   * Does nothing once disposed; checks the SWT thread through isActive first.
   */
  public void update() {
    if (!isActive()) {
      return;
    }

    ConflictRegion originFile = this.model.getCommitFile();
    ConflictRegion compareFile = this.model.getCompareFile();
    CompareKey target = this.model.getCommitTarget();
    // When the model already holds the selected origin file as its compare file, nothing needs
    // computing; this also covers both being null.
    if (Objects.equals(originFile, compareFile)) {
      return;
    }

    // The compare file is cleared with two nulls when the target lacks a repository, path or
    // filter, when no origin file or blame source is set, or when the log target differs from the
    // commit target.
    if (!target.isComplete() || originFile == null || this.model.getBlameSource() == null ||
        !Objects.equals(this.model.getLogTargetOrNull(), target)) {
      this.model.setCompareFile(null, null);
      return;
    }

    // The before side is always the other commit; the after side stays null for a REMOVAL, so a
    // removed file is compared against nothing.
    SourcedPath beforePath = originFile.getOtherCommit();
    SourcedPath afterPath = null;
    if (originFile.getSource() != CommitChangeKind.REMOVAL) {
      afterPath = originFile.getCommit();
    }
    RefMapping beforeMapping = originFile.getDetails();

    DirectoryRepository repository = target.getCommit();
    TASK_NAME.debug("Reading commit compare content for " + originFile + " (beforeCommitPath=" +
        beforePath + ";afterCommitPath=" + afterPath + ")");
    ReadOptions readOptions =
        new ReadOptions(this.model.getIgnoreBlankLines(), this.model.getCharset());
    DiffTask task =
        new DiffTask(originFile, beforePath, afterPath, beforeMapping, repository,
            this.model.getCharset(), this.sources, readOptions, new CompareListener(this), this.dialogParent);
    // Passes the filter from the target, so a change of filter alone also causes a new schedule.
    scheduleUpdate(originFile, beforePath, afterPath, target.getFilter(), task);
  }

  /**
   * Also used by CompareListener to drop results that arrive after disposal; fails the thread
   * check if called off the SWT thread.
   */
  final boolean isActive() {
    UiThread.checkSwtThread();
    return !this.disposable.isDisposed();
  }
}
