package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * At most one runnable is active; new tasks join its queue until it finishes or is cancelled.
 */
public class RefreshManager2 {
  public static final Object label = "Refresh";
  private final Object lock;
  private final String name;
  private final ActiveTracker context;
  private final TaskContext scheduler;
  private RefreshRunnable activeRunnable;

  public RefreshManager2(final String name, final ActiveTracker context, final TaskContext scheduler) {
    this.lock = new Object();
    this.name = name;
    this.context = context;
    this.scheduler = scheduler;
  }

  public final void cancelPath(FileModel repository) {
    synchronized(this.lock) {
      if(this.activeRunnable != null) {
        this.activeRunnable.removePath(repository);
      }

    }
  }

  /**
   * Schedules onto the active runnable and submits a runnable only when it was just created; both
   * happen under the lock the runnable shares, so a finishing runnable cannot drop the task.
   */
  public final void refresh(@NotNull AbstractRefreshTask task) {
    RefreshTracker.logEvent("SdRefreshManager.refresh " + task);
    RefreshRunnable startedRunnable = null;
    synchronized(this.lock) {
      if(this.activeRunnable == null) {
        startedRunnable = this.activeRunnable = new RefreshRunnable(this.name, this.lock, this, this.context);
      }

      RefreshTracker.logEvent("SdRefreshManager.refresh: startedRunnable=" + startedRunnable);
      this.activeRunnable.schedule(task);
      if(startedRunnable != null) {
        this.scheduler.execute(this.activeRunnable);
      }

    }
  }

  /**
   * Clears the reference so the next refresh starts a fresh runnable.
   */
  public final void cancel() {
    synchronized(this.lock) {
      if(this.activeRunnable != null) {
        this.activeRunnable.dispose();
      }

      this.activeRunnable = null;
    }
  }

  /**
   * The identity check stops a runnable that was already cancelled and replaced from clearing its
   * successor.
   */
  final void runnableFinished(RefreshRunnable thread) {
    synchronized(this.lock) {
      if(thread == this.activeRunnable) {
        this.activeRunnable = null;
      }

    }
  }
}
