/*
 * Timer callback that runs a scheduled task only if it is still the newest one stored for its
 * file. It removes that task from the map first, then hands it to the owner's executor without
 * progress reporting.
 */
package norterex;

import java.io.File;
import java.util.Map;

class ExpiryRemover implements Runnable {

  final Map tasks;

  final File file;

  final AbstractCommand2 task;

  final ExpiringTaskCache owner;


  ExpiryRemover( ExpiringTaskCache owner, Map taskMap, File key, AbstractCommand2 task ) {
    this.owner = owner;
    tasks = taskMap;
    file = key;
    this.task = task;
  }


  @Override
  public void run() {
    AbstractCommand2 current = ( AbstractCommand2 ) tasks.get( file );
    // Compares by identity: a later schedule replaced this task, so this one is dropped.
    if( task != current ) {
      return;
    }

    tasks.remove( file );
    ProgressListener progressListener = ProgressListener.NO_OP2;
    owner.eventBus.execute( new TaskRunnable( task, 
                                             ProgressMonitor.NO_OP, 
                                             progressListener, 
                                             owner.eventContext ) );
  }
}
