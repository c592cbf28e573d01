/*
 * Wraps another FileMonitorBackend so that watches go on canonical paths while callers keep their
 * own logical paths, and maps events back to those logical paths. Two maps, updated together under
 * the object lock, link logical paths to canonical ones and back, so several logical paths that
 * resolve to one canonical path share one delegate watch. takeEvents fetches a batch from the
 * delegate before taking the lock. It then rewrites each event path relative to the nearest
 * registered canonical ancestor. Trigger, count, close and debug calls pass straight to the
 * delegate.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class converts paths into canonical paths before registering watches on them with the maintained monitor
 * and it reverts this conversion for events received from the monitor.
 */
public final class CanonicalFileMonitor implements FileMonitorBackend {

  private static final Logger2 log = LoggerFactory.getLogger("sc.file.monitor.canonical"); //$NON-NLS-1$

  /**
   * Logical path to the canonical path it was registered under; holds an entry only after a
   * successful watch.
   */
  private final Map<File, File> watchedFiles;
  private final Map</*canonical*/File, Set</*logical*/File>> watchersByFile;
  private final FileMonitorBackend delegate;

  public CanonicalFileMonitor(@NotNull FileMonitorBackend delegate) {
    watchedFiles = new HashMap<File, File>();
    watchersByFile = new HashMap<File, Set<File>>();
    this.delegate = delegate;
  }

  @Override
  public synchronized boolean watch(@NotNull File logical, ObjectFactory factory) throws IOException {
    // A logical path may be registered only once; unwatch it before watching it again.
    Assertions.check(!watchedFiles.containsKey(logical));

    File canonical = FileUtils2.canonicalFileOrSelf(logical, log);

    Set<File> watchers2 = watchersByFile.get(canonical);
    boolean watched;
    // Another logical path already resolved here, so the delegate already watches this canonical
    // path and is not asked again.
    if (watchers2 != null && !watchers2.isEmpty()) {
      watched = true;
    } else {
      watched = delegate.watch(canonical, factory);
    }

    // Nothing is recorded when the delegate refuses, so a later unwatch of this path does nothing.
    if (watched) {
      watchedFiles.put(logical, canonical);
      if (watchers2 == null) {
        watchers2 = new HashSet<File>();
        watchersByFile.put(canonical, watchers2);
      }
      watchers2.add(logical);
    }

    return watched;
  }

  @Override
  public synchronized void unwatch(File logical) throws IOException {
    // Paths that were never watched, or were refused, return here without touching the delegate.
    File canonical = watchedFiles.remove(logical);
    if (canonical == null) {
      return;
    }

    Set<File> watchers2 = watchersByFile.get(canonical);
    Assertions.checkNotNull(watchers2);
    watchers2.remove(logical);

    // The delegate watch is released only when the last logical path for this canonical path is
    // removed.
    if (!watchers2.isEmpty()) {
      return;
    }

    watchersByFile.remove(canonical);
    delegate.unwatch(canonical);
  }

  @Override
  public boolean trigger(@NotNull Semaphore2 semaphore) throws IOException {
    return delegate.trigger(semaphore);
  }

  @Override
  @Nullable
  public BlockSplit takeEvents() throws IOException {
    List<FileChangeEvent> logicalEvents = new ArrayList<FileChangeEvent>();

    // Called before this object's lock is taken, so watch and unwatch are not held up while the
    // delegate produces events; a null result is passed on unchanged.
    BlockSplit events = delegate.takeEvents();
    if (events == null) {
      return null;
    }

    synchronized (this) {
      for (FileChangeEvent changeEvent : (Collection<FileChangeEvent>) events.getFirst()) {
        File eventFile = changeEvent.getFile();

        /*
         * Find longest registered parent prefix.
         */
        File registeredParent = eventFile;
        Set<File> logicalRoots = null;
        while (registeredParent != null) {
          logicalRoots = watchersByFile.get(registeredParent);
          if (logicalRoots != null) {
            break;
          }

          registeredParent = registeredParent.getParentFile();
        }

        if (registeredParent == null) {
          /*
           * File not below a registered root, keep event unchanged.
           */
          Assertions.check(logicalRoots == null);
          logicalEvents.add(changeEvent);
        } else {
          Assertions.checkNotNull(logicalRoots);
          /*
           * Rewrite path.
           */
          String path = eventFile.getAbsolutePath();
          String registeredParentPath = registeredParent.getAbsolutePath();
          Assertions.check(path.length() >= registeredParentPath.length());
          // The relative part keeps its leading separator: /real/a/b.txt minus /real gives
          // /a/b.txt, which new File(logicalRoot, ...) appends to each logical root.
          String relativePath = path.substring(registeredParentPath.length());

          // One event per logical root, so two logical paths that alias the same directory each
          // get a copy with the original depth.
          for (File logicalRoot : logicalRoots) {
            File logicalFile = new File(logicalRoot, relativePath);
            logicalEvents.add(new FileChangeEvent(logicalFile, changeEvent.getDepth()));
          }
        }
      }

      // The second half of the delegate's batch is passed on untouched.
      return new BlockSplit(logicalEvents, events.getSecond());
    }
  }

  @Override
  public int pendingTriggerCount() {
    return delegate.pendingTriggerCount();
  }

  @Override
  public void close() throws IOException {
    delegate.close();
  }

  @Override
  public void debugInfo() {
    delegate.debugInfo();
  }
}
