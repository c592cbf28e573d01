/*
 * Runs update requests through an ExecutionQueue and tells registered Startable listeners when
 * work starts and when it has finished. start counts a request as pending, fires the start notice
 * on the UI thread, marks the runner dirty and then queues a QueuedRequestRunner.
 * TaskRunnerCallback's onIdle fires the finish notice once nothing is pending and dirty is set.
 * pendingCount, current and dirty are shared with those helper classes.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TaskRunner3 implements TaskScheduler, TaskContext {
  final ProgressMonitor monitor;
  final ProgressListener listener;
  private final List/*<Startable>*/ listeners;
  private final EdtHolder defaultHandler;
  private final ExecutionQueue queue;
  /**
   * Requests started and not yet done; it is incremented in start under this object's lock, and
   * onIdle holds back the finish notice while it is above zero.
   */
  int pendingCount;
  /**
   * Monitor of the running request, if any; cancel reaches it under this object's lock.
   */
  CancellableMonitor current;
  /**
   * Set on the UI thread when a request starts and cleared by onIdle, so finish fires once per
   * burst of work.
   */
  boolean dirty;

  public TaskRunner3(@NotNull ProgressMonitor monitor, @NotNull ProgressListener listener, @NotNull EdtHolder handler) {
    if (monitor == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else if (listener == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    } else if (handler == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
    } else {
      listeners = new ArrayList();
      this.monitor = monitor;
      this.listener = listener;
      defaultHandler = handler;
      // The callback receives this runner, so onIdle can read pendingCount and dirty.
      queue = new ExecutionQueue(new TaskRunnerCallback(this));
    }
  }

  @Override
  public void execute(@NotNull Runnable task) {
    if (task == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      queue.enqueue(task, false, true);
    }
  }

  @Override
  public void schedule(@NotNull UpdateRequest request) {
    if (request == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      start(null, request);
    }
  }

  public void start(@Nullable DialogParent window, @NotNull UpdateRequest request) {
    if (request == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    } else {
      synchronized (this) {
        ++pendingCount;
      }

      // syncExec returns only after the listeners have heard start, so the start notice always
      // comes before the request is queued.
      UiThread.syncExec(() -> {
        fireStarted();
        dirty = true;
      });
      final EdtHolder handler;
      // A given window gets its own handler; otherwise the constructor's default handler is used.
      if (window != null) {
        handler = new NeverDisposedShellTask(window);
      } else {
        handler = defaultHandler;
      }

      execute(new QueuedRequestRunner(this, request, handler));
    }
  }

  public void addListener(@NotNull Startable listener) {
    if (listener == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      listeners.add(listener);
    }
  }

  public boolean isBusy() {
    return queue.isBusy();
  }

  public void cancel() {
    synchronized (this) {
      if (current != null) {
        current.cancel();
      }

    }
  }

  public void flush() {
    queue.dispatch();
  }

  /**
   * Drops the listeners, so a request still running tells nobody when it starts or finishes.
   */
  public void dispose() {
    listeners.clear();
  }

  private void fireStarted() {
    for (Object listener : listeners) {
      ((Startable) listener).start();
    }
  }

  final void fireFinished() {
    for (Object listener : listeners) {
      ((Startable) listener).stop();
    }

  }

  /**
   * Wraps the monitor in MonotonicProgress only when DEBUG_PROGRESS is on; otherwise returns it
   * unchanged.
   */
  static ProgressMonitor wrapIfNeeded(ProgressMonitor monitor) {
    if (!RangedProgressMonitor.DEBUG_PROGRESS) {
      return monitor;
    } else {
      return new MonotonicProgress(monitor);
    }
  }
}
