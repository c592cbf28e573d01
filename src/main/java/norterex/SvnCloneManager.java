/*
 * Keeps track of background SVN detached-HEAD fetches by repository directory and shows their
 * progress through an optional activity tracker. scheduleClone registers a CloneTask2 in
 * pendingClones and executes it on the task context. The task marks itself active around its
 * fetch, reports through notifyCloneProgress, may call startCloneWorker to register a join task,
 * and finally calls removeClone. Every change to the three collections and to lastUpdateTime is
 * made while holding this object's monitor. Each change to the pending or active sets ends in
 * updateStatus, which rebuilds the tracker's title and subtitle from the active clones.
 */
package norterex;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SvnCloneManager {
   /**
    * Passed as the key of every ActiveTracker call made here.
    */
   public static final Object label = "SVN detached HEAD fetch";
   private static final Logger2 log = LoggerFactory.getLogger("norterex.svn.detached-fetch");
   /**
    * Two decimals with English symbols, so 1.5 is always written as 1.50 whatever the default
    * locale.
    */
   private static final DecimalFormat byteFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.ENGLISH));
   /**
    * Holds every scheduled task until removeClone; scheduleClone scans it to refuse a second clone
    * of the same directory.
    */
   private final Set<CloneTask2> pendingClones = new HashSet<>();
   /**
    * Only tasks marked by setCloneActive; these alone appear in the status text.
    */
   private final Set<CloneTask2> activeClones = new HashSet<>();
   /**
    * At most one join task per directory; entries leave through forgetClone or cancelClones.
    */
   private final Map<File, SvnJoinTask> cloneWorkers = new HashMap<>();
   private final EnvironmentFactory environmentFactory;
   private final Scheduler scheduler;
   private final GitExecutableProvider2 gitExecutableProvider;
   private final ActiveTracker activeTracker;
   private final TaskQueue taskQueue;
   private final TaskScheduler2 taskScheduler;
   private final ItemObserver observer;
   private final NotificationGroup notificationGroup;
   private final TaskContext taskContext;
   private final DialogParent dialogParent;
   /**
    * Time in milliseconds of the last progress-driven refresh; other status refreshes do not touch
    * it.
    */
   private long lastUpdateTime;

   /**
    * Only tracker may be null, and every use of activeTracker checks for that; the argument
    * numbers in the messages skip 3 because that parameter is not checked.
    */
   public SvnCloneManager(
      @NotNull EnvironmentFactory envFactory,
      @NotNull Scheduler scheduler,
      @NotNull GitExecutableProvider2 gitExecutableProvider,
      @Nullable ActiveTracker tracker,
      @NotNull TaskQueue queue,
      @NotNull TaskScheduler2 taskScheduler,
      @NotNull ItemObserver observer,
      @NotNull NotificationGroup notificationGroup,
      @NotNull TaskContext taskContext,
      @NotNull DialogParent dialogParent
   ) {
      if (envFactory == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else if (scheduler == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
      } else if (gitExecutableProvider == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
      } else if (queue == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
      } else if (taskScheduler == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
      } else if (observer == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "6"));
      } else if (notificationGroup == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "7"));
      } else if (taskContext == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "8"));
      } else if (dialogParent == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "9"));
      } else {
         this.environmentFactory = envFactory;
         this.scheduler = scheduler;
         this.gitExecutableProvider = gitExecutableProvider;
         this.activeTracker = tracker;
         this.taskQueue = queue;
         this.taskScheduler = taskScheduler;
         this.observer = observer;
         this.notificationGroup = notificationGroup;
         this.taskContext = taskContext;
         this.dialogParent = dialogParent;
      }
   }

   /**
    * Shows an asynchronous warning that the HEAD revision is usable while the remaining revisions
    * are fetched in the background.
    */
   public void onHeadCloned() {
      Dialogs.showWarningAsync(
         "Clone",
         "HEAD revision has been successfully cloned.",
         AppLocations.getSecondaryPath()
            + " now continues to fetch all other revisions in the background. You may safely start working with the repository now; only log-related operations will be affected by this intermediate state.\n\nOnce "
            + AppLocations.getSecondaryPath()
            + " has finished the background part of the clone, it will let you know in the notifications area (status bar) and you can complete the clone there.",
         false,
         this.dialogParent
      );
   }

   public void scheduleClone(@NotNull RepositoryRoot repository, @NotNull UnixPath path) {
      if (repository == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else if (path == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
      } else if (SvnOperations.isGitVersionSupported(this.gitExecutableProvider.getGitExecutable())) {
         log.info("Checking SVN cloning state for " + repository);
         CloneTask2 task;
         synchronized (this) {
            // Compares directories, not task objects, since CloneTask2 does not define equals.
            for (CloneTask2 existing : this.pendingClones) {
               if (existing.getDirectory().equals(repository.getDirectory())) {
                  log.info(" ... clone for " + repository + " is already in progress.");
                  return;
               }
            }

            log.info("Scheduling clone of " + repository);
            task = new CloneTask2(repository, path, this.scheduler, this, this.dialogParent);
            this.pendingClones.add(task);
            this.updateStatus();
         }

         // Executed after the synchronized block, so the monitor is not held while the context
         // starts the task.
         this.taskContext.execute(task);
      }
   }

   /**
    * A null directory matches every clone, so the recursive flag has no effect here.
    */
   public void cancelAll() {
      this.cancelClones(null, true);
   }

   /**
    * Matches only clones and join tasks of exactly this directory.
    */
   public void cancelClone(@NotNull File directory) {
      if (directory == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {
         this.cancelClones(directory, false);
      }
   }

   void setCloneActive(CloneTask2 task, boolean active) {
      synchronized (this) {
         // Requires the task to still be pending, which holds while its run method has not reached
         // removeClone.
         Assertions.check(this.pendingClones.contains(task));
         if (this.activeTracker != null) {
            this.activeTracker.setActive(active, label);
         }

         if (active) {
            this.activeClones.add(task);
         } else {
            this.activeClones.remove(task);
         }

         this.updateStatus();
      }
   }

   void removeClone(CloneTask2 task) {
      synchronized (this) {
         // The result of remove is asserted, so removing the same task twice fails the check.
         Assertions.check(this.pendingClones.remove(task));
         this.updateStatus();
      }
   }

   void notifyCloneProgress(CloneTask2 task) {
      synchronized (this) {
         long now = System.currentTimeMillis();
         // Throttle status updates to at most one every 500 ms
         if (now - this.lastUpdateTime < 500L) {
            return;
         }

         // Reports from a task already removed are dropped without moving lastUpdateTime.
         if (!this.pendingClones.contains(task)) {
            return;
         }

         // Reports at t, t+300 and t+600 ms refresh the status at t and t+600 only.
         this.lastUpdateTime = now;
         this.updateStatus();
      }
   }

   /**
    * A second request for a directory that already has a worker is ignored; a new worker is
    * registered and started while the monitor is held.
    */
   void startCloneWorker(CloneTask2 entry) {
      synchronized (this) {
         File dir = entry.getDirectory();
         if (this.cloneWorkers.containsKey(dir)) {
            return;
         }

         SvnJoinTask task = new SvnJoinTask(
            entry.getRepository(),
            entry.getCloneListener(),
            this.environmentFactory,
            this,
            this.taskQueue,
            this.taskScheduler,
            this.observer,
            this.notificationGroup
         );
         this.cloneWorkers.put(dir, task);
         task.start();
      }
   }

   /**
    * Drops the worker entry without stopping it, so a later startCloneWorker for the directory
    * creates a new one.
    */
   public void forgetClone(File directory) {
      synchronized (this) {
         this.cloneWorkers.remove(directory);
      }
   }

   /**
    * A clone matches when directory is null, equals its directory, or, with recursive set, when
    * PathUtils2.relativize(directory, dir) returns non-null. Matching pending tasks are only
    * flagged and stay registered until they call removeClone, while matching join tasks are
    * stopped and unregistered at once.
    */
   private void cancelClones(@Nullable File directory, boolean recursive) {
      log.info("Going to cancel clone for " + (directory != null ? directory : "<all>") + " (recursive=" + recursive + ")");
      synchronized (this) {
         for (CloneTask2 entry : this.pendingClones) {
            File dir = entry.getDirectory();
            if (directory == null || dir.equals(directory) || recursive && PathUtils2.relativize(directory, dir) != null) {
               log.debug("Cancelling clone for " + directory);
               entry.cancel();
               this.updateStatus();
            }
         }

         // Iterates over a copy of the keys because matching entries are removed from the map
         // inside the loop.
         for (File dir : new HashSet<>(this.cloneWorkers.keySet())) {
            SvnJoinTask joinTask = this.cloneWorkers.get(dir);
            if (directory == null || dir.equals(directory) || recursive && PathUtils2.relativize(directory, dir) != null) {
               log.debug("Cancelling clone for " + directory);
               joinTask.stop();
               this.cloneWorkers.remove(dir);
            }
         }
      }
   }

   private void updateStatus() {
      // Callers already hold this monitor; Java monitors are reentrant, so the nested lock
      // succeeds.
      synchronized (this) {
         List<CloneTask2> sortedClones = CollectionUtils.sortedCopy(this.activeClones, new CloneComparator(this));
         // With no active clone, both title and subtitle are cleared.
         if (sortedClones.isEmpty()) {
            if (this.activeTracker != null) {
               this.activeTracker.setSubtitle(null, label);
               this.activeTracker.setTitle(null, label);
            }

            return;
         }

         StringBuilder builder = new StringBuilder();
         Iterator<CloneTask2> iterator = sortedClones.iterator();

         // Each active clone gives one line in directory order, such as /repo (42%): 1.50 MB
         // received, or /repo (Initializing plus an ellipsis) before its first progress report;
         // lines are joined by newlines with none at the end.
         while (iterator.hasNext()) {
            CloneTask2 clone = iterator.next();
            builder.append(clone.getDirectory());
            builder.append(' ');
            Double progress = clone.getProgress();
            builder.append('(');
            if (progress == null) {
               builder.append(DialogStrings.appendEllipsis("Initializing"));
            } else {
               // The cast truncates, so 0.999 shows as 99%.
               builder.append((int)(progress * 100.0));
               builder.append("%");
            }

            builder.append(")");
            String statusText = clone.getStatusText();
            long bytes = clone.getBytesReceived();
            // The status text only decides whether the byte count is shown; it is not printed.
            if (statusText != null) {
               builder.append(": ");
               builder.append(formatBytes(bytes));
               builder.append(" received");
            }

            if (iterator.hasNext()) {
               builder.append('\n');
            }
         }

         if (this.activeTracker != null) {
            this.activeTracker.setSubtitle(builder.toString(), label);
         }

         // Overall progress is the minimum of all clones; unknown while any clone is still initializing
         long totalBytes = 0L;
         // Seeded with the first clone's value; when any clone's progress is null the loop stops
         // and the title shows no numbers.
         Double minProgress = sortedClones.get(0).getProgress();

         for (CloneTask2 clone : sortedClones) {
            Double cloneProgress = clone.getProgress();
            totalBytes += clone.getBytesReceived();
            if (cloneProgress == null) {
               minProgress = null;
               break;
            }

            minProgress = Math.min(cloneProgress, minProgress);
         }

         // Example: progress 0.4 and 0.7 with 2000 and 500000 bytes give the title Cloning (40%,
         // 502.00 kB) followed by an ellipsis.
         if (minProgress == null) {
            if (this.activeTracker != null) {
               this.activeTracker.setTitle(DialogStrings.appendEllipsis("Cloning"), label);
            }
         } else {
            if (this.activeTracker != null) {
               this.activeTracker
                  .setTitle(DialogStrings.appendEllipsis("Cloning (" + (int)(minProgress * 100.0) + "%, " + formatBytes(totalBytes) + ")"), label);
            }
         }
      }
   }

   /**
    * Uses decimal units with a factor of 1000: 999 gives 999 bytes, 1500 gives 1.50 kB, 2500000
    * gives 2.50 MB and 3000000000 gives 3.00 GB. Callers pass a long, widened to double.
    */
   private static String formatBytes(double value) {
      StringBuilder builder = new StringBuilder();
      if (value < 1000.0) {
         builder.append((int)value);
         builder.append(" bytes");
      } else if ((value = value / 1000.0) < 1000.0) {
         builder.append(byteFormat.format(value));
         builder.append(" kB");
      } else if ((value = value / 1000.0) < 1000.0) {
         builder.append(byteFormat.format(value));
         builder.append(" MB");
      } else {
         builder.append(byteFormat.format(value / 1000.0));
         builder.append(" GB");
      }

      return builder.toString();
   }
}
