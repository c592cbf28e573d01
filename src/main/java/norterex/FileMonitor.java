/*
 * Front end for native file watching: create picks a backend by platform and settings and starts
 * an inactivity watchdog. The constructor starts a notifier thread when a backend exists. watch
 * and unwatch map each requested path to its nearest existing directory and keep a set of
 * listeners per directory. They ask the backend to watch a directory only for its first listener
 * and to stop only after its last. The notifier thread loops taking event batches from the
 * backend, passes each event to the listeners of every watched directory it overlaps, and then
 * releases the trigger objects that came with the batch. The object lock guards the watcher sets,
 * and listeners are called outside it.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FileMonitor {

  /*package*/ static final Logger2 log = LoggerFactory.getLogger("sc.file.monitor"); //$NON-NLS-1$

  /**
   * These three flags are set once in the static initializer below.
   */
  private static final boolean available;
  private static final boolean enabled;
  private static final boolean suspended;

  /**
   * Optional trace filters, lower-cased with '/' separators; an event whose normalized path starts
   * with tracePathStart or ends with tracePathEnd is logged at info level.
   */
  private static final String tracePathStart = normalizePath(SystemProps.getStringProperty("fileMonitor.tracePathStart", null));
  private static final String tracePathEnd = normalizePath(SystemProps.getStringProperty("fileMonitor.tracePathEnd", null));

  /**
   * Only reports whether JNA could be loaded; create does not consult it.
   */
  public static boolean isAvailable() {
    return available;
  }

  public static FileMonitor create(
          @Nullable File repoDir,
          @NotNull File monitorDir,
          @NotNull PathPolicy policy,
          String name,
          TaskContext context) {
    // Stays null when disabled, which turns the returned monitor into a no-op with no notifier
    // thread.
    FileMonitorBackend nativeMonitor;
    if (!enabled) {
      nativeMonitor = null;
      log.info("Filemonitor disabled."); //$NON-NLS-1$
    } else if (Platform2.isWindows()) {
      // Suspension only logs here; events are still collected and then dropped in runNotifier.
      if (suspended) {
        log.info("Filemonitor suspended."); //$NON-NLS-1$
      }
      nativeMonitor = WinFileMonitor.create(
              null,
              context,
              name);
      log.info("Using Win32 filemonitor"); //$NON-NLS-1$
    } else if (Platform2.isMac()) {
      if (suspended) {
        log.info("Filemonitor suspended."); //$NON-NLS-1$
      }
      nativeMonitor = NativeFileMonitor.create(
              repoDir);
      log.info("Using Mac filemonitor"); //$NON-NLS-1$
    } else {
      if (suspended) {
        log.info("Filemonitor suspended."); //$NON-NLS-1$
      }
      nativeMonitor = Java7FileMonitor.create(
              monitorDir,
              policy);
      log.info("Using Java-7 filemonitor"); //$NON-NLS-1$
    }

    FileMonitor monitor = new FileMonitor(nativeMonitor);
    // Seeded so that inactivity is measured from creation rather than from zero.
    monitor.lastActivity = System.currentTimeMillis();
    // Period 1000*60*3 = 180000 ms, matching the watchdog's warning threshold.
    ActivityWatchdog watchdog = new ActivityWatchdog(1000*60*3, true, monitor);
    watchdog.reschedule();

    return monitor;
  }

  /**
   * Each watched directory mapped to its listeners; ActivityWatchdog reads it under this object's
   * lock.
   */
  final FileSet watchers = FileSet.create();
  /**
   * Starts signaled so the first collectNow passes; awaitAndReset and signal make collections run
   * one at a time.
   */
  private final Gate collectLock = new Gate(true);
  private final FileMonitorBackend monitor;
  /**
   * Time of the latest delivered event in ms, written by notifyListeners on the notifier thread
   * and read by the watchdog.
   */
  long lastActivity;
  /**
   * Set when a watch call hits an IOException and never cleared.
   */
  private boolean failed;

  static {
    boolean avail = false;
    // JNA counts as present when com.sun.jna.Library loads through this class's loader, or through
    // the system loader when that is null; OS/2 always counts as absent.
    if (!Platform2.isOs2()) {
      try {
        ClassLoader loader = FileMonitor.class.getClassLoader();
        if (null == loader) {
          loader = ClassLoader.getSystemClassLoader();
        }
        if (loader != null) {
          Class<?> jnaLibraryClass = loader.loadClass("com.sun.jna.Library"); //$NON-NLS-1$
          if (jnaLibraryClass != null) {
            avail = true;
          }
        }
      } catch (ClassNotFoundException ex) {
        avail = false;
      }
    }
    if (!avail) {
      log.warn("JNA not present."); //$NON-NLS-1$
    }
    available = avail;
    enabled = new MonitorEnabledProperty().getValue();
    // The lower-case property name is only consulted as the default when fileMonitor.suspended is
    // unset.
    suspended = SystemProps.getBooleanProperty("fileMonitor.suspended", //$NON-NLS-1$
      SystemProps.getBooleanProperty("filemonitor.suspended", false)); //$NON-NLS-1$
  }

  FileMonitor(@Nullable FileMonitorBackend monitor) {
    this.monitor = monitor;

    // No notifier thread without a backend, so runNotifier never runs for a disabled monitor.
    if (monitor != null) {
      Thread notifierThread = new NotifierThread(this, "File monitor listener notifier"); //$NON-NLS-1$
      notifierThread.setPriority(Thread.MAX_PRIORITY);
      notifierThread.start();
    }
  }

  public synchronized boolean hasFailed() {
    return failed;
  }

  /**
   * Starts watching the nearest existing directory of {@code watchee} (if not yet watched)
   * and registers {@code listener} for its changes.
   */
  public synchronized boolean watch(
          @NotNull final File watchee,
          @NotNull final ObjectFactory tracker,
          @NotNull final FileMonitorListener listener) throws IOException {
    // Relative paths are rejected even when monitoring is disabled, because this check comes
    // before the null-backend return.
    if (!FileUtils2.isAbsolutePath(watchee)) {
      throw new RegistrationException(watchee.getPath() + " must be absolute");
    }

    if (monitor == null) {
      return false;
    }

    try {
      // A missing path is watched through its closest existing ancestor, e.g. /repo/new/a.txt with
      // only /repo present resolves to /repo.
      final File rundir = findExistingDirectory(watchee);
      if (rundir == null) {
        return false;
      }

      final Set<FileMonitorListener> watchers = this.watchers.get(rundir);
      // Only the first listener for a directory leads to a backend watch; later listeners just
      // join the set.
      final boolean wasUnscheduled = watchers.isEmpty();
      if (log.isDebugEnabled()) {
        // The count shown includes the listener about to be added.
        log.debug("Scheduling watch on " + rundir + " (watchers=" + (watchers.size() + 1) + ")"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
      }

      if (wasUnscheduled) {
        log.debug("Starting to watch " + rundir); //$NON-NLS-1$
        if (!monitor.watch(rundir /*watchee*/, tracker)) {
          /*
           * Not watchable.
           */
          log.debug("Can't watch " + rundir); //$NON-NLS-1$
          // A refused directory gets no listener, so a later unwatch for it finds nothing to
          // remove.
          return false;
        }
      }

      this.watchers.put(rundir /*watchee*/, listener);

      return true;
    } catch (IOException ioex) {
      // Marks the monitor failed before rethrowing, so hasFailed reports it.
      failed = true;
      throw ioex;
    }
  }

  public synchronized void unwatch(
          final File watchee,
          final FileMonitorListener listener) throws IOException {
    if (!FileUtils2.isAbsolutePath(watchee)) {
      throw new RegistrationException(watchee.getPath() + " must be absolute");
    }

    if (monitor == null) {
      return;
    }

    // This must resolve to the same directory watch used; otherwise remove finds nothing and the
    // method returns.
    File rundir = findExistingDirectory(watchee);
    Set<FileMonitorListener> watchers = this.watchers.get(rundir);

    // Returns when this listener was not registered on the directory, leaving the backend watch in
    // place.
    if (!this.watchers.remove(rundir /*watchee*/, listener)) {
      return;
    }

    if (log.isDebugEnabled()) {
      log.debug("Unscheduling watch on " + rundir + " (watchers=" + watchers.size() + ")"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
    }

    watchers = this.watchers.get(rundir);
    // Other listeners remain, so the backend keeps watching.
    if (!watchers.isEmpty()) {
      return;
    }

    log.debug("Stopping to watch " + rundir); //$NON-NLS-1$
    this.watchers.removeAll(rundir /*watchee*/);
    monitor.unwatch(rundir /*watchee*/);
  }

  public synchronized void unwatchAll(final FileMonitorListener listener) throws IOException {
    // Iterates over a copy of the keys because unwatch removes entries from watchers; only this
    // listener is dropped from each directory.
    for (File root : new HashSet<File>(watchers.keySet())) {
      unwatch(root, listener);
    }
  }

  /**
   * Triggers the monitor and waits up to 2 seconds until the trigger has been
   * processed, so that events pending before this call have been delivered.
   */
  public boolean collectNow() throws IOException {
    // With monitoring disabled there is nothing to collect, so this returns false.
    if (monitor == null) {
      return false;
    }

    log.debug("Collecting changes, pending trigger file count is " + monitor.pendingTriggerCount() + " (latestSeq=" + FileChangeEvent.latestSequence() + ")");

    /*
     * Only one collection at a time; further callers wait for the active one.
     */
    if (!collectLock.isSignaled()) {
      log.info("Waiting for active collectNow to complete, pending trigger file count is " + monitor.pendingTriggerCount());
    }
    // Blocks until any running collection signals, then resets the gate so the next caller waits
    // for this one.
    collectLock.awaitAndReset();
    try {
      Semaphore2 semaphore = new Semaphore2(0);
      /*
       * Request trigger.
       */
      boolean scanned = monitor.trigger(semaphore);

      /*
       * Await notification.
       */
      if (semaphore.awaitIdle(1000 * 2)) {
        return scanned;
      } else {
        log.warn("Pausing waitForChanges did not work.");
        return false;
      }
    } finally {
      // Always reopens the gate, including after a timeout or exception, so waiting callers can
      // proceed.
      collectLock.signal();
      log.debug("Collecting changes finished (latestSeq=" + FileChangeEvent.latestSequence() + ")");
    }
  }

  public synchronized void close() {
    if (monitor == null) {
      return;
    }

    try {
      monitor.close();
    } catch (IOException ioex) {
      // Errors from closing the backend are logged, not thrown.
      log.error(ioex.getMessage(), ioex);
    }
  }

  public synchronized void logDebugInfo() {
    if (monitor == null) {
      return;
    }

    monitor.debugInfo();
  }

  /**
   * Loops for the thread's lifetime; the null check below ends it only for a monitor without a
   * backend.
   */
  final void runNotifier() {
    while (true) {
      FileMonitorBackend monitor;
      synchronized (this) {
        if (this.monitor == null) {
          return;
        }

        monitor = this.monitor;
      }

      BlockSplit pendingChanges;
      try {
        // Taken outside the lock; an IOException or a null batch is logged and retried after a
        // one-second pause.
        pendingChanges = monitor.takeEvents();
      } catch (IOException ioex) {
        log.error(ioex.getMessage());
        ThreadUtils.sleepSeconds(1.0);
        continue;
      }

      if (pendingChanges == null) {
        log.debug("waitForPendingChanges didn't return results."); //$NON-NLS-1$
        ThreadUtils.sleepSeconds(1.0);
        continue;
      }

      // A batch pairs change events (first) with WatchTrigger objects (second).
      Collection<FileChangeEvent> events = (Collection<FileChangeEvent>) pendingChanges.getFirst();
      Set<WatchTrigger> semaphores = (Set<WatchTrigger>) pendingChanges.getSecond();

      if (log.isDebugEnabled()) {
        log.debug("waitForPendingChanges results:");
        log.debug("  " + events);
        log.debug("  " + semaphores);
      }

      long maxSeq = 0;
      try {
        /*
         * Process events.
         */
        if (events.isEmpty()) {
          // continue inside try still runs the finally block, so the triggers of a batch with no
          // events are released.
          continue;
        }

        // Suspended monitors drop events but still release triggers through the finally block.
        if (suspended) {
          if (log.isDebugEnabled()) {
            log.debug("Ignoring events " + events); //$NON-NLS-1$
          }
          continue;
        }

        for (FileChangeEvent event : events) {
          // Trace matching uses normalized paths, so case and separator differences do not matter.
          if (tracePathStart != null && normalizePath(event.getFile().getPath()).startsWith(tracePathStart)) {
            log.info("trace: " + event);
          } else if (tracePathEnd != null && normalizePath(event.getFile().getPath()).endsWith(tracePathEnd)) {
            log.info("trace: " + event);
          }
          notifyListeners(event);
          // maxSeq only feeds the debug line below.
          maxSeq = Math.max(maxSeq, event.getSequenceNumber());
        }
      } finally {
        /*
         * Release semaphores.
         */
        for (WatchTrigger triggerSem : semaphores) {
          // Runs even when a listener throws.
          triggerSem.release();
          maxSeq = Math.max(maxSeq, triggerSem.getTriggerSequenceNumber());
        }
      }

      if (log.isDebugEnabled()) {
        log.debug("Collected " + events.size() + " and " + semaphores.size() + " semaphores (maxSeq=" + maxSeq + ";latestSeq=" + FileChangeEvent.latestSequence() + ")");
      }

      Thread.yield();
    }
  }

  private void notifyListeners(FileChangeEvent event) {
    // Set before any matching, so every event delivered here resets the watchdog's inactivity
    // clock.
    lastActivity = System.currentTimeMillis();

    File changedFile = event.getFile();
    // Event paths must be absolute, like the registered directories.
    if (!FileUtils2.isAbsolutePath(changedFile)) {
      throw new RegistrationException(changedFile.getPath() + " must be absolute");
    }

    log.debug("file change event for " + changedFile);
    List<File> watchees;
    synchronized (this) {
      /*
       * Copy the watched roots under the lock; listeners are notified outside of it.
       */
      watchees = new ArrayList<File>(watchers.keySet());
    }

    // Matching is a case-insensitive string prefix test in both directions.
    String changedPath = changedFile.getPath().toLowerCase();
    for (File watchee : watchees) {
      String registeredPath = watchee.getPath().toLowerCase();
      FileChangeEvent watcheeEvent;
      // A change at or below a watched directory, e.g. /repo/src/a.java for watchee /repo, is
      // passed on unchanged.
      if (changedPath.startsWith(registeredPath)) {
        watcheeEvent = event;
      } else if (registeredPath.startsWith(changedPath)) {
        if (event.getDepth() != DepthLevel.INFINITY) {
          continue;
        }
        watcheeEvent = new FileChangeEvent(watchee, DepthLevel.INFINITY);
      } else {
        /*
         * Uninterested.
         */
        continue;
      }

      List<FileMonitorListener> listeners;
      synchronized (this) {
        // Copied under the lock so listeners can watch or unwatch from onChange without disturbing
        // this loop.
        listeners = new ArrayList<FileMonitorListener>(watchers.get(watchee));
      }

      for (FileMonitorListener listener : listeners) {
        listener.onChange(watcheeEvent);
      }
    }
  }

  @Nullable
  private static File findExistingDirectory(final File dir) {
    File rundir;
    if (dir.isDirectory()) {
      rundir = dir;
    } else {
      rundir = dir.getParentFile();
    }
    while ((null != rundir) && (!rundir.exists())) {
      rundir = rundir.getParentFile();
    }

    return rundir;
  }

  @Nullable
  private static String normalizePath(@Nullable String path) {
    // Lower-cases and turns platform separators into '/', e.g. C:\Repo\X becomes c:/repo/x on
    // Windows; null stays null.
    return path != null ? path.toLowerCase().replace(File.separatorChar, '/') : null;
  }
}
