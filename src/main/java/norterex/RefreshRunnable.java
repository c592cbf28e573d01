/*
 * Runs refresh tasks one at a time from a shared queue on a single worker thread. schedule places
 * priority tasks ahead of normal ones, and run takes the head task; for a normal head it first
 * merges the other queued tasks of the same repository into it, then executes the result outside
 * the lock. removePath drops and cancels work for one repository, and dispose cancels the current
 * task so that the loop exits on its next pass. The queue is only touched while holding the lock
 * object passed in, which RefreshTaskRunner also uses to check disposal.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.Nullable;

final class RefreshRunnable implements NamedRunnable {
  /**
   * Key passed with every setActive and setTitle call to the ActiveTracker.
   */
  public static final Object label = "Refresh";
  static final Logger2 log = LoggerFactory.getLogger("norterex.refresh.thread");
  private final List<AbstractRefreshTask> tasks = new ArrayList();
  private final String name;
  /**
   * Guards tasks and disposed; it is shared with RefreshTaskRunner.
   */
  final Object lock;
  private final RefreshManager2 manager;
  private final ActiveTracker context;
  /**
   * The task reported through setCurrentTask, which removePath and dispose cancel.
   */
  private AbstractRefreshTask currentTask;
  boolean disposed;
  /**
   * Recorded on entry to run; the assertion there allows run only once per instance.
   */
  private Thread thread;

  public RefreshRunnable(final String name, final Object invocationLock, final RefreshManager2 manager, final ActiveTracker context) {
    this.name = name;
    this.lock = invocationLock;
    this.manager = manager;
    this.context = context;
  }

  @Override
  public String getName() {
    return this.name;
  }

  @Override
  public void run() {
    RefreshTracker.logEvent("SdRefreshRunnable started (" + this + ")");
    Assertions.check(this.thread == null);
    this.thread = Thread.currentThread();

    while(true) {
      Object changedFileNodes;
      AbstractRefreshTask task;
      pickTask: {
        changedFileNodes = new ArrayList();
        synchronized(this.lock) {
          // An empty queue or a disposed runnable leads to the exit path below; otherwise the head
          // task is taken.
          if(!this.tasks.isEmpty() && !this.disposed) {
            task = this.tasks.get(0);
            // A priority head is removed and runs alone, without merging.
            if(task.isPriority()) {
              this.tasks.remove(0);
              break pickTask;
            }

            FileModel repository = task.getRepository();
            // Iteration starts at index 0, so the head is offered to merge with itself too; each
            // entry for which merge returns non-null is removed, and the result becomes the task.
            // Example: queue [A1, B1, A2] with every merge succeeding leaves [B1], and task is A1
            // merged with A2.
            Iterator threadSafe = this.tasks.iterator();

            while(threadSafe.hasNext()) {
              AbstractRefreshTask repositoryExecutor = (AbstractRefreshTask)threadSafe.next();
              // Repositories are compared by reference, not by equals.
              if(repositoryExecutor.getRepository() == repository) {
                AbstractRefreshTask progressFactory = task.merge(repositoryExecutor);
                if(progressFactory != null) {
                  task = progressFactory;
                  threadSafe.remove();
                }

                ((List)changedFileNodes).addAll(repositoryExecutor.getPaths());
              }
            }
            break pickTask;
          }

          // The current task is cleared only when not disposed, because dispose has already
          // cleared it and setCurrentTask asserts that disposed is false; the manager is then told
          // this runnable finished.
          log.debug("Thread has finished (disposed=" + this.disposed + ")");
          if(!this.disposed) {
            this.setCurrentTask((AbstractRefreshTask)null);
          }

          this.manager.runnableFinished(this);
          return;
        }
      }

      try {
        // makes catching the checked NorteRexException legal
        if(false) {
          throw (NorteRexException)null;
        }
        // Runs outside the lock so that schedule, removePath and dispose can proceed meanwhile;
        // the runner sets this task as current unless the runnable has been disposed by then.
        task.execute(new RefreshTaskRunner(this, task));
      } catch (NorteRexException e) {
        log.warn(e.getMessage(), e);
        synchronized(this.lock) {
          this.tasks.clear();
        }
      } catch (Throwable t) {
        // Any other failure is reported through Assertions, and the loop continues with the next
        // task.
        Assertions.exception(t);
      }
    }
  }

  /**
   * Removes every queued task of the repository, compared by identity, and cancels the running one
   * if it belongs to that repository; it must not be called after dispose.
   */
  public void removePath(FileModel repo) {
    synchronized(this.lock) {
      Assertions.check(!this.disposed);
      Iterator iterator = this.tasks.iterator();

      while(iterator.hasNext()) {
        AbstractRefreshTask activeTracker = (AbstractRefreshTask)iterator.next();
        if(activeTracker.getRepository() == repo) {
          iterator.remove();
        }
      }

      if(this.currentTask != null && this.currentTask.getRepository() == repo) {
        this.currentTask.cancel();
      }

    }
  }

  /**
   * Priority tasks go after the leading run of priority tasks, so they keep their order among
   * themselves but come before all normal tasks: [P1, P2, N1] plus P3 gives [P1, P2, P3, N1].
   * Normal tasks are appended, and merging happens later in run.
   */
  public void schedule(AbstractRefreshTask task) {
    synchronized(this.lock) {
      Assertions.check(!this.disposed);
      FileModel repository = task.getRepository();
      Collection paths = task.getPaths();
      if(log.isDebugEnabled()) {
        log.debug("Refresh scheduled for " + repository + ": " + paths + " (priority=" + task.isPriority() + ")");
      }

      RefreshTracker.logEvent("SdRefreshRunnable.schedule of " + paths.size() + " paths for " + repository.getRootDir() + " (this=" + this + ")");
      if(task.isPriority()) {
        int i;
        for(i = 0; i < this.tasks.size() && this.tasks.get(i).isPriority(); ++i) {
          ;
        }

        this.tasks.add(i, task);
      } else {
        this.tasks.add(task);
      }

    }
  }

  /**
   * May be called only once; it cancels and clears the current task before setting disposed, since
   * setCurrentTask asserts the flag is still false. The worker sees the flag on its next pass
   * through the lock and exits.
   */
  public void dispose() {
    synchronized(this.lock) {
      Assertions.check(!this.disposed);
      log.info("Disposing task: " + this.currentTask);
      RefreshTracker.logEvent("SdRefreshRunnable.dispose of " + this);
      if(this.currentTask != null) {
        this.currentTask.cancel();
        this.setCurrentTask((AbstractRefreshTask)null);
      }

      this.disposed = true;
    }
  }

  /**
   * The ActiveTracker is told only when the state flips between no task and some task, so
   * replacing one task with another leaves the active flag and title untouched.
   */
  final void setCurrentTask(@Nullable AbstractRefreshTask task) {
    boolean hadTask = this.currentTask != null;
    boolean haveTask = task != null;
    Assertions.check(!this.disposed);
    this.currentTask = task;
    if(hadTask != haveTask) {
      this.context.setActive(haveTask, label);
      this.context.setTitle(DialogStrings.appendEllipsis("Refreshing"), label);
    }

  }
}
