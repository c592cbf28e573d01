/*
 * Keeps, for each FileModel, one tracker for the working tree and, when relativize finds no path
 * from the root to the admin directory, a second tracker for that directory. register builds the
 * pair at once and starts watching later on the TaskContext; unregister likewise disposes the
 * trackers there. refresh deactivates the trackers, and collectPaths activates them and returns
 * the union of the paths they report. Every public method except canRefresh is synchronized on
 * this instance, which guards the registrations map.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RepositoryRefresher {
  private static final Logger2 log = LoggerFactory.getLogger("norterex.refresh");
  private final Map<FileModel, RefreshPair> registrations = new HashMap<FileModel, RefreshPair>();
  @NotNull
  private final FileModelListener settings;
  @NotNull
  private final TaskContext scheduler;
  @NotNull
  private final FileMonitor gitProbe;
  @NotNull
  private final ActivityState trackerFactory;
  @NotNull
  private final UnixPath fallbackProvider;

  public RepositoryRefresher(@NotNull FileModelListener settings, @NotNull TaskContext scheduler, @NotNull FileMonitor gitProbe, @NotNull ActivityState trackerFactory, @NotNull UnixPath fallbackProvider) {
    this.settings = settings;
    this.scheduler = scheduler;
    this.gitProbe = gitProbe;
    this.trackerFactory = trackerFactory;
    this.fallbackProvider = fallbackProvider;
  }

  public synchronized void register(@NotNull final FileModel model) {
    // Registering the same model twice fails this check, so unregister must come first.
    Assertions.check(!this.registrations.containsKey(model));
    final File workDir = model.getWorkDir();
    File rootDir = model.getRootDir();
    File applicableWorkDir = null;
    // The admin directory is the working tree's trigger directory only if it shares a common
    // ancestor with the root; otherwise, or when it is null, the root itself is watched and a
    // warning is logged.
    if(workDir != null && FileUtils2.commonAncestor(workDir, rootDir) != null) {
      applicableWorkDir = workDir;
    } else {
      log.warn("Using working tree root itself as trigger-directory (adminDirectory=" + workDir + ";workingTreeRoot=" + rootDir + ")");
      applicableWorkDir = rootDir;
    }

    final File triggerDir = applicableWorkDir;
    ProjectModelController workingTreeTracker = new ProjectModelController(model, model.getRootDir(), UnixPath.ROOT, this.gitProbe, this.settings, this.trackerFactory, this.scheduler);
    ProjectModelController adminTracker;
    if(workDir != null && PathUtils2.relativize(rootDir, workDir) == null) {
      // The admin tracker uses fallbackProvider as its base path, while the working-tree tracker
      // uses UnixPath.ROOT.
      adminTracker = new ProjectModelController(model, workDir, this.fallbackProvider, this.gitProbe, this.settings, this.trackerFactory, this.scheduler);
    } else {
      adminTracker = null;
    }

    RefreshPair pair = new RefreshPair(workingTreeTracker, adminTracker);
    // The pair is stored before watching starts, so later calls find it at once; startWatching
    // runs afterwards on the scheduler, outside this lock.
    this.registrations.put(model, pair);
    RefreshPair finalPair = pair;
    this.scheduler.execute(() -> {
          finalPair.workingTreeTracker.startWatching(triggerDir);
          if(finalPair.adminTracker != null) {
            // Holds, because an admin tracker exists only when workDir is non-null.
            finalPair.adminTracker.startWatching(Assertions.checkNotNull(workDir));
          }

        });
  }

  public synchronized void unregister(final FileModel model) {
    // Unknown models are ignored, and disposal runs later on the scheduler.
    RefreshPair pair = this.registrations.remove(model);
    if(pair != null) {
      this.scheduler.execute(() -> {
            pair.workingTreeTracker.dispose();
            if(pair.adminTracker != null) {
              pair.adminTracker.dispose();
            }

          });
    }
  }

  public synchronized void refresh(FileModel model) {
    RefreshPair pair = this.registrations.get(model);
    if(pair != null) {
      pair.workingTreeTracker.deactivate();
      if(pair.adminTracker != null) {
        pair.adminTracker.deactivate();
      }

    }
  }

  @Nullable
  public synchronized Set<UnixPath> collectPaths(FileModel model) {
    RefreshPair pair = this.registrations.get(model);
    if(pair == null) {
      return null;
    } else {
      Set result = new HashSet();
      result.addAll(pair.workingTreeTracker.activate());
      if(pair.adminTracker != null) {
        result.addAll(pair.adminTracker.activate());
      }

      return result;
    }
  }

  /**
   * Not synchronized; it returns true only when collectNow returns true and the probe has not
   * failed, and an IOException is logged and reported as false.
   */
  public boolean canRefresh() {
    try {
      return this.gitProbe.collectNow() && !this.gitProbe.hasFailed();
    } catch (IOException e) {
      log.warn(e.getMessage(), e);
      return false;
    }
  }
}
