/*
 * Runs background tasks on its own DiffExecutorImpl and skips scheduling when the inputs equal the
 * last ones scheduled. Example: scheduling (A, p1, p2, f) submits a task; the same inputs again
 * return at once; after that task ends, ClearingTask sets the four fields to null, so the same
 * inputs submit again.
 */
package norterex;

import java.util.Objects;

class CompareUpdaterBase {

  private final DiffExecutor queue;

  /**
   * Inputs of the last scheduled task; package-private so that ClearingTask can reset them to
   * null.
   */
  ConflictRegion commit;
  SourcedPath beforePath;
  SourcedPath afterPath;
  TextOptions filter;

  public CompareUpdaterBase(TaskContext taskContext) {
    this.queue = new DiffExecutorImpl(taskContext);
  }

  protected final void scheduleUpdate(ConflictRegion commit,
        SourcedPath beforePath, SourcedPath afterPath,
        TextOptions filter, BackgroundTask task) {
    // All four inputs must match for the call to be skipped; a difference in any one of them
    // submits a new task.
    if (Objects.equals(this.commit, commit) &&
        Objects.equals(this.beforePath, beforePath) &&
        Objects.equals(this.afterPath, afterPath) &&
        Objects.equals(this.filter, filter)) {
      return;
    }

    this.commit = commit;
    this.beforePath = beforePath;
    this.afterPath = afterPath;
    this.filter = filter;

    this.queue.submit(new ClearingTask(this, task));
  }
}
