/*
 * Gathers file-change events for one watched root and turns them into batched, delayed refreshes.
 * Events from the file monitor or from fileChanged go into pendingChanges under the per-instance
 * lock and start a RefreshDelayTimer. The timer calls refreshNow(false), which either restarts the
 * timer or converts the pending files into repository-relative ScanFilters and passes them to
 * refreshFiles. A static registry of live controllers lets fileChanged, refreshAll and frame
 * activation reach every instance. Frame activation starts a FrameActivationTimer that forces
 * refreshes.
 */
package norterex;

import com.sun.management.OperatingSystemMXBean;
import com.miratra.q.core.prop.BooleanProperty;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Collects file monitor events and triggers listeners.
 */
public abstract class FileMonitorController
  implements FileMonitorListener
{
  final static Logger2 log =
    LoggerFactory.getLogger( "norterex.refresh.controller" );

  /**
   * While the newest change is younger than this window, an unforced refresh is held back so that
   * a burst of events is handled as one batch.
   */
  private final static long calmDownDelayMillis =
    SystemProps.getIntProperty( "fileMonitor.calmDownDelayMillis", 100, Integer.MAX_VALUE, 1000 );

  /**
   * Upper bound on how long the calm-down window can postpone a refresh after the previous one.
   */
  private final static long maxDelayMillis =
    SystemProps.getIntProperty( "fileMonitor.maxDelayMillis", 100, Integer.MAX_VALUE, 60000 );

  /**
   * Stored as a fraction: a setting of 25 becomes 0.25. It is compared with getSystemCpuLoad,
   * which reports load in the range 0 to 1.
   */
  private final static double maxSystemLoadPercent =
    (double)SystemProps.getIntProperty( "fileMonitor.maxSystemLoadLimitPercent", 0, 100, 25 ) / 100.0;

  /**
   * When true, frame activation resets the shared timer and recreates the timer of every
   * controller, each under that controller's lock.
   */
  private final static boolean renewTimerOnFrameActivation = SystemProps.getBooleanProperty( "fileMonitor.renewTimerOnFrameActivation", false );
  private final static boolean refreshOnShellActivation = SystemProps.getBooleanProperty( "fileMonitor.refreshOnShellActivation", true );
  /**
   * Read again on every FrameActivationTimer run, so a change takes effect on the next activation.
   */
  final static BooleanProperty forceRecursiveProp = new RefreshForceRecursiveProp();

  private final static boolean analyzeSystemLoad = new AnalyzeSystemLoadProp().getValue();

  /**
   * Live controllers: added by the constructor and removed by dispose, guarded by synchronizing on
   * the list itself. Readers copy it under that lock and iterate the copy, so a controller's own
   * lock is never taken while the registry lock is held.
   */
  final static List controllers = new ArrayList();

  static {
    // Register a shell activation listener which refreshes all known controllers
    // when the frame is activated.
    ShellActivationListener listener = ( currentShell, previousShell ) -> {
      // A non-null current shell means focus moved between internal shells rather than to the main
      // frame, so nothing is refreshed.
      if (currentShell != null) {
        log.debug("Ignoring activation change from other internal shell");
        return;
      }

      //
      // Renew timers.
      //

      if (renewTimerOnFrameActivation) {
        ReschedulableTask.resetSharedTimer();

        List activeControllers;

        synchronized (controllers) {
          activeControllers = new ArrayList(controllers);
        }

        for (Iterator iterator = activeControllers.iterator(); iterator.hasNext(); ) {
          FileMonitorController controller = (FileMonitorController)iterator.next();

          synchronized (controller.lock) {
            controller.createTimer();
          }
        }
      }

      //
      // Do the actual refresh.
      //

      final int[] restartCounter = { 5 };

      // The counter sits in a one-element array so that FrameActivationTimer can decrement it
      // across its own restarts.
      ReschedulableTask timer = new FrameActivationTimer(false, restartCounter );

      log.debug( "Starting frame activation timer" );
      // Starts checking 100 ms after activation.
      timer.setDelay(100);
      timer.reschedule();
    };

    // The activation listener is registered from the UI thread.
    UiThread.asyncExec( () -> UiThread.scheduleTaskBar( listener) );
  }

  /**
   * Informs all controllers about changes in the specified file.
   *
   * @param file a physical file to be monitored.
   * @param depth depth for refresh.
   * @param ignoredControllers a controllers to be ignored.
   */
  public static void fileChanged( File file, DepthLevel depth, FileMonitorController... ignoredControllers ) {
    List activeControllers;

    synchronized ( controllers ) {
      activeControllers = new ArrayList( controllers );
    }

    Set ignoredControllersSet = ignoredControllers.length > 0 ? new HashSet( Arrays.asList( ignoredControllers ) ) : Collections.emptySet();

    for (Iterator iterator = activeControllers.iterator(); iterator.hasNext(); ) {
      FileMonitorController controller = (FileMonitorController)iterator.next();

      if (!ignoredControllersSet.contains( controller )) {
        synchronized ( controller.lock ) {
          // registerChange synchronizes on the same lock as well; Java monitors are reentrant, so
          // taking it here as well is harmless.
          controller.registerChange( file, depth );
        }
      }
    }
  }

  /**
   * Force refresh on all known controllers.
   */
  public static void refreshAll() {
    List activeControllers;

    synchronized ( controllers ) {
      activeControllers = new ArrayList( controllers );
    }

    for (Iterator iterator = activeControllers.iterator(); iterator.hasNext(); ) {
      FileMonitorController controller = (FileMonitorController)iterator.next();

      // Forced, so deactivation, activity state, calm-down and CPU load are all bypassed.
      controller.refreshNow( true );
    }
  }

  /**
   * Performs actual refresh of the files.
   *
   * @param scanFilters a set of scan filters determining what to refresh.
   */
  protected abstract void refreshFiles( Set scanFilters );

  /**
   * Guards pendingChanges, timer, the flags and the time fields below.
   */
  final Object lock = new Object();

  final File root;
  private final UnixPath repository;
  final FileMonitor fileMonitor;
  private final ActivityState activityState;
  private final TaskContext executor;

  /**
   * Maps each changed file to the deepest DepthLevel reported for it since the last collection.
   */
  private final Map pendingChanges = new HashMap();
  private final OperatingSystemMXBean osBean;

  private ReschedulableTask timer;
  /**
   * Set once the watch task has run, even if the watch failed. It stops a second startWatching and
   * is required before dispose does anything.
   */
  private boolean refreshScheduled;
  private boolean disposed;
  /**
   * 0 means active; a negative value counts the deactivate calls not yet matched by activate.
   */
  private int activationCount;
  private long lastChangeTime;
  private long lastRefreshTime;
  private long lastCpuSampleTime;
  private double cpuLoad;

  /**
   * Create a new instance providing global context and working tree to watch.
   *
   * @param root the top path to watch.
   * @param repository a path inside the repository for determining automatic updates.
   * @param fileMonitor a file monitor this controller is connected to.
   * @param executor task executor for watcher setup.
   */
  protected FileMonitorController( @NotNull File root, @NotNull UnixPath repository, @NotNull FileMonitor fileMonitor, @NotNull ActivityState activityState, @NotNull TaskContext executor ) {
    this.root = root;
    this.repository = repository;
    this.fileMonitor = fileMonitor;
    this.activityState = activityState;
    this.executor = executor;
    this.osBean = createOsBean();

    // The timer must exist before registration, because registry users can call registerChange at
    // once.
    createTimer();

    synchronized ( controllers ) {
      controllers.add( this );
    }
  }

  /**
   * A file was changed.
   *
   * @param event file change event.
   */
  @Override
  public void onChange( FileChangeEvent event ) {
    synchronized ( lock ) {
      registerChange( event.getFile(), event.getDepth() );
    }
  }

  /**
   * Temporarily leave refresh mode.
   *
   * @see #activate
   */
  public void deactivate() {
    synchronized ( lock ) {
      activationCount--;
    }
  }

  /**
   * Enable refresh mode.
   *
   * @return a set of scan filters corresponding to event received during inactivity.
   *
   * @see #deactivate
   */
  public Set activate() {
    synchronized ( lock ) {
      // Example: two deactivate calls give -2; the first activate returns an empty set at -1, and
      // the second reaches 0 and returns all changes collected meanwhile.
      Assertions.check( activationCount < 0 );

      activationCount++;

      return activationCount >= 0 ? collectChanges() : Collections.emptySet();
    }
  }

  /**
   * Starts listening for the file changes for the given working tree.
   *
   * @param file file to watch.
   */
  public void startWatching( final File file ) {
    executor.execute( () -> {
      synchronized ( lock ) {
        // Only the first watch request does anything; later calls and calls after dispose return
        // early.
        if ( refreshScheduled || disposed ) {
          return;
        }

        try {
          fileMonitor.watch( root, () -> file, FileMonitorController.this );
        } catch ( IOException e ) {
          log.error( e.getMessage(), e );
        }

        // Set even after an IOException, so watching is not retried and dispose can still
        // unregister.
        refreshScheduled = true;
      }
    } );
  }

  /**
   * Stops watching and removes the controller from the list of the known controllers.
   */
  public void dispose() {
    executor.execute( () -> {
      synchronized ( lock ) {
        // A dispose task that runs before the watch task has set refreshScheduled returns without
        // unwatching or leaving the registry.
        if ( !refreshScheduled || disposed ) {
          return;
        }

        try {
          fileMonitor.unwatchAll( FileMonitorController.this );
        } catch ( IOException e ) {
          log.error( e.getMessage(), e );
        }

        synchronized ( controllers ) {
          controllers.remove( this );
        }

        disposed = true;
      }
    } );
  }

  /**
   * Check if particular event should be ignored by controller.
   *
   * @param path path.
   * @param depth refresh depth.
   * @return {@code true} if event should be ignored.
   */
  protected boolean isIgnored( UnixPath path, DepthLevel depth, File file ) {
    // Subclass hook; by default every change inside the root becomes a scan filter.
    return false;
  }

  private void createTimer() {
    // Fires after 1000 ms and asks for an unforced refresh.
    this.timer = new RefreshDelayTimer( this, 1000L, false );
  }

  void registerChange( @NotNull File file, DepthLevel depth ) {
    synchronized ( lock ) {
      // Events that arrive after dispose are dropped.
      if ( disposed ) {
        return;
      }

      log.trace( () -> "Register file changed: " + file + " (" + depth + ")" );
      FileEvent.record( root, file, depth );

      // A file reported again keeps the deeper of its two depths, so a later report with
      // DepthLevel.INFINITY wins over an earlier shallow one.
      pendingChanges.put( file, DepthLevel.max( (DepthLevel)pendingChanges.get( file ), depth ) );
      lastChangeTime = System.currentTimeMillis();

      // Only an idle timer is started, so a burst of events schedules a single run.
      if ( !timer.isScheduled() ) {
        logDebug( "Starting timer" );
        timer.restart();
      }
    }
  }

  void refreshNow( boolean forced ) {
    Set filters;

    synchronized ( lock ) {
      if ( disposed ) {
        logDebug( "Controller is disposed" );
        return;
      }

      // The unforced path polls: when refreshing is not allowed yet, the timer is restarted and
      // the changes stay pending.
      if ( !forced && ( activationCount < 0 || !shouldRefreshNow() ) ) {
        logDebug( "Restarting timer: " + forced + ", " + activationCount );
        timer.restart();
        return;
      }

      //
      // Time for refresh.
      //

      logDebug( "Stopping timer " + Debug.describe(timer) );
      // Cancelled before collecting so the timer does not fire again while this refresh is under
      // way.
      timer.cancel();

      logDebug( "Populate and clear modifications" );

      if ( log.isDebugEnabled() ) {
        List files = CollectionUtils.naturalSortedCopy( pendingChanges.keySet() );

        for ( Iterator iterator = files.iterator(); iterator.hasNext(); ) {
          File file = (File)iterator.next();

          log.trace( "  " + file + " (" + pendingChanges.get( file ) );
        }
      }

      filters = collectChanges();
      // Recorded even when there is nothing to refresh, which restarts the max-delay period.
      lastRefreshTime = System.currentTimeMillis();

      if ( filters.isEmpty() ) {
        logDebug( "Nothing to refresh" );
        return;
      }
    }

    // Called outside the lock, so new events can be registered while the subclass refreshes.
    refreshFiles( filters );
  }

  @NotNull
  private Set collectChanges() {
    Set filters = new HashSet();

    for ( Iterator iterator = pendingChanges.keySet().iterator(); iterator.hasNext(); ) {
      File file = (File)iterator.next();
      UnixPath path = PathUtils2.relativize( root, file );
      // Files that cannot be made relative to root are skipped.
      if ( path == null ) {
        continue;
      }
      // A change to root/src/a.txt becomes the repository path plus "src/a.txt".
      path = UnixPath.join( repository, path );

      DepthLevel depth = (DepthLevel)pendingChanges.get( file );

      if ( isIgnored( path, depth, file ) ) {
        continue;
      }

      filters.add( new ScanFilter( path, depth ) );
    }

    // Everything is cleared, including entries that were skipped or ignored, so they never come
    // back.
    pendingChanges.clear();

    return filters;
  }

  private boolean shouldRefreshNow() {
    if ( !activityState.isRefreshAllowed() ) {
      logDebug( "No change notification: disabled while inactive." );
      return false;
    }

    long now = System.currentTimeMillis();
    int events = pendingChanges.size();
    // Example with a 1000 ms window: a change at t=5000 checked at t=5500 is still calm-down,
    // unless the last refresh is older than the max delay.
    boolean calmDown = now <= lastChangeTime + calmDownDelayMillis;
    // lastRefreshTime starts at 0, so the first check always counts as past the time limit and
    // calm-down cannot postpone the first refresh.
    boolean forcedCalmDown = now > lastRefreshTime + maxDelayMillis;

    if ( calmDown && !forcedCalmDown ) {
      logDebug( "No change notification: need to waiting for calm down first (" + events + " events in the past " + ( now - lastRefreshTime ) + "ms)." );
      return false;
    }

    if ( events == 0 ) {
      logDebug( "No change notification: no events." );
      return false;
    }

    if ( osBean != null ) {
      // The CPU load is sampled at most once per second; checks in between reuse the cached value.
      if ( lastCpuSampleTime + 1000 < now ) {
        cpuLoad = osBean.getSystemCpuLoad();
        lastCpuSampleTime = now;
      }

      // With a limit of 0.25, a load of 0.4 postpones the refresh and a load of 0.1 lets it run.
      if ( cpuLoad > maxSystemLoadPercent ) {
        logDebug( "No change notification: CPU load too high (" + cpuLoad + ")." );
        return false;
      }
    } else {
      // Say we have low load
      cpuLoad = 0;
    }

    logDebug( "Change notification will be fired (" + events + " events in the past " + ( now - lastRefreshTime ) + "ms, CPU load=" + cpuLoad + ")" + ( forcedCalmDown ? ", forced due to time limit" : "" ) );

    return true;
  }

  private void logDebug( final String message ) {
    // The message is built only when debug logging is enabled, and always includes the
    // controller's root.
    log.debug( () -> message + " [" + root + "]" );
  }

  private static OperatingSystemMXBean createOsBean() {
    OperatingSystemMXBean osBean = null;

    // Returns null when load analysis is turned off or the platform bean cannot be obtained.
    if ( analyzeSystemLoad ) {
      try {
        osBean = ManagementFactory.getPlatformMXBean( OperatingSystemMXBean.class );
      } catch ( Exception e ) {
        log.error( e.getMessage(), e );
      }
    }

    return osBean;
  }

  static boolean isRefreshOnShellActivation() {
    return refreshOnShellActivation;
  }
}
