/*
 * Timer started on frame activation that makes every registered controller refresh. It asks the
 * first controller's file monitor to collect changes; when that fails, it registers an
 * infinite-depth change at each controller's root. A shared countdown decides how often the timer
 * reschedules itself.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class FrameActivationTimer
  extends ReschedulableTask
{
  /**
   * A one-element array supplied by the creator; decrements survive each restart of this timer.
   */
  final int[] remaining;

  FrameActivationTimer( boolean cascadeInvocation, int[] remaining ) {
    super( cascadeInvocation );

    this.remaining = remaining;
  }

  @Override
  protected void runTask() {
    // Checked on each run, so turning the setting off stops any loop still in progress.
    if ( !FileMonitorController.isRefreshOnShellActivation() ) {
      FileMonitorController.log.debug( "Refresh on frame activation disabled" );
      return;
    }

    FileMonitorController.log.debug( "Performing frame activation timer" );
    boolean restart;

    //
    // Determine activation change.
    //

    List controllers;
    synchronized ( FileMonitorController.controllers ) {
      controllers = new ArrayList( FileMonitorController.controllers );
    }

    boolean changes;

    // Force-recursive mode queues the whole root of every controller, refreshes once and never
    // restarts.
    if ( FileMonitorController.forceRecursiveProp.getValue() ) {
      FileMonitorController.log.info( "Forcing recursive refresh on frame activation" );

      changes = false;
      for ( Iterator iterator = controllers.iterator(); iterator.hasNext(); ) {
        FileMonitorController controller = (FileMonitorController)iterator.next();

        // Forcefully refresh the whole working copy on every change.
        synchronized ( controller.lock ) {
          controller.registerChange( controller.root, DepthLevel.INFINITY );
        }
      }

      restart = false;
    } else {
      // Uses only the first registered controller's monitor. With no controllers the monitor is
      // null, nothing is collected and the countdown still runs.
      FileMonitor fileMonitor = controllers.size() > 0 ? ((FileMonitorController)controllers.get( 0 )).fileMonitor : null;

      changes = false;

      if ( fileMonitor != null ) {
        try {
          // Here changes means collection failed: collectNow returned false, the monitor reports
          // failure, or an IOException was thrown.
          changes = !fileMonitor.collectNow() || fileMonitor.hasFailed();
        } catch ( IOException e ) {
          changes = true;
          FileMonitorController.log.error( e.getMessage() );
        }

        if ( changes ) {
          FileMonitorController.log.warn( "Collecting file monitor changes failed -- considering everything as changed" );

          for ( Iterator iterator = controllers.iterator(); iterator.hasNext(); ) {
            FileMonitorController controller = (FileMonitorController)iterator.next();

            // Forcefully refresh the whole working copy on every change.
            synchronized ( controller.lock ) {
              controller.registerChange( controller.root, DepthLevel.INFINITY );
            }
          }
        }
      }

      //
      // Count down the remaining restarts.
      //

      restart = remaining[0]--  > 0;
    }

    //
    // Automatic update if possible.
    //

    if ( !changes || !restart ) {
      // A refresh runs when collection succeeded or no restarts remain. A failed collection with
      // restarts left skips the refresh and tries again.
      FileMonitorController.log.debug( "Check controllers now" );
      for ( Iterator iterator = controllers.iterator(); iterator.hasNext(); ) {
        FileMonitorController controller = (FileMonitorController)iterator.next();

        controller.refreshNow( true );
      }
    }

    // The post-decrement compares the old value: starting from 5, the runs at 5, 4, 3, 2 and 1
    // restart, and the sixth run stops.
    if ( restart ) {
      FileMonitorController.log.debug( "Restart loop" );
      restart();
    } else {
      FileMonitorController.log.debug( "No more restart" );
    }
  }
}
