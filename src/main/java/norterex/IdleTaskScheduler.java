/*
 * Holds Runnables back until application frames have been idle for the configured delay. A file's
 * tasks run once every frame registered for that file is idle. Global tasks run once all tracked
 * frames are idle, and at most once per delay period. Each frame's state lives in frameIdleLevels
 * as a timestamped StateRecord, or null while the frame is active, and ShellActivationWatcher
 * updates it through setIdleLevel. processTasks runs under the monitor, hands the due tasks to the
 * executor as one TaskBatchRunner, and reconfigureTimer arms IdleTimer for the next frame expected
 * to turn idle.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.miratra.q.core.prop.IntProperty;
import org.jetbrains.annotations.NotNull;

public final class IdleTaskScheduler implements TaskScheduler2 {

	static final Logger2 log = LoggerFactory.getLogger( "norterex.backgroundTask" );

	/**
	 * Read on every use, in seconds; getIdleDelayMillis turns it into milliseconds.
	 */
	private static final IntProperty idleDelayProperty = new IdleDelayProperty();

	private final FileSet fileFrames;

	/**
	 * The tasks which run once all frames are idle.
	 */
	private final List globalTasks;

	/**
	 * The tasks per root which run once all frames of the root are idle.
	 */
	private final Map fileTasks;

	/**
	 * A null value means the frame *is* active, and it is treated as if it had become
	 * active long ago.
	 */
	final Map frameIdleLevels;

	/**
	 * Gets scheduled to fire when the next frame is expected to become idle.
	 */
	private final ReschedulableTask idleTimer;

	/**
	 * The executor tasks are submitted to when the timer hits.
	 */
	private final TaskContext executor;

	private final ShellActivationWatcher shellWatcher;

	/**
	 * Guarded by its own lock rather than the scheduler's monitor; TaskBatchRunner notifies these
	 * listeners after each batch.
	 */
	final List idleListeners;

	/**
	 * Time the global tasks last ran; they run again only after more than one idle delay has
	 * passed since then.
	 */
	private long lastGlobalTaskTime;

	public IdleTaskScheduler(@NotNull TaskContext taskContext ) {

		fileFrames = FileSet.create();
		globalTasks = new ArrayList();
		fileTasks = new HashMap();
		frameIdleLevels = new HashMap();
		idleListeners = new ArrayList();

		executor = taskContext;

		idleTimer = new IdleTimer( this,  false );

		shellWatcher = new ShellActivationWatcher( this );
		// Blocks until the watcher has been installed on the UI thread.
		UiThread.syncExec(() -> {
			UiThread.scheduleTaskBar( shellWatcher );
		});

	}

	@Override
	public synchronized void schedule( File file, Runnable runnable, ViewState state ) {

		log.debug( "Scheduling " + runnable + " for " + file + " at level " + state + "." );
		// A file's tasks accumulate in order and may repeat; the state argument is only logged.
		List list = ( List ) fileTasks.get( file );
		if ( list == null ) {
			list = new ArrayList();
			fileTasks.put( file, list );
		}
		list.add( runnable );
		processTasks();

	}

	@Override
	public synchronized void schedule( Runnable runnable ) {

		log.debug( "Scheduling " + runnable );
		// A global task already queued is not added twice.
		if ( !globalTasks.contains( runnable ) ) {
			globalTasks.add( runnable );
		}
		processTasks();

	}

	public synchronized void registerIfAbsent( File file, ContentFrame frame ) {

		if ( !getRootsForFrame( frame ).contains( file ) ) {
			register( file, frame );
		}

	}

	public synchronized void register( File file, ContentFrame frame ) {

		log.debug( "Registering " + file + " for " + frame + "." );
		// Precondition: this frame is not yet registered for this file.
		Assertions.check( !fileFrames.get( file ).contains( frame ) );

		boolean frameWasNew = !isFrameRegistered( frame );
		fileFrames.put( file, frame );

		// A frame that is already known keeps its idle state; only the new file link is added.
		if ( !frameWasNew ) {
			processTasks();
			return;
		}

		log.debug( "  ... frame is new, installing listeners." );

		// Mark frame as active and present since not present previously.
		frameIdleLevels.put( frame, null );
		// The real idle level is read later on the UI thread under the scheduler's monitor, and
		// skipped if the frame's shell is disposed by then; until that happens the new frame
		// counts as active.
		UiThread.asyncExecUnless(() -> {
			synchronized( this ) {
				if ( !frame.getShell().isDisposed() ) {
					setIdleLevel( frame, shellWatcher.getIdleLevel( frame ) );
					processTasks();
				}
			}
		}, frame );

	}

	public synchronized void unregisterIfRegistered( File file, ContentFrame frame ) {

		if ( getRootsForFrame( frame ).contains( file ) ) {
			unregister( file, frame );
		}

	}

	public synchronized void unregister( File file, ContentFrame frame ) {

		log.debug( "Unregistering " + file + " for " + frame + "." );
		Assertions.check( fileFrames.get( file ).contains( frame ) );
		Assertions.check( frameIdleLevels.containsKey( frame ) );

		fileFrames.remove( file, frame );

		// When the last frame leaves a file, its pending tasks are dropped without running.
		if ( fileFrames.get( file ).isEmpty() ) {
			log.debug( "  ... removing all tasks for root." );
			fileTasks.remove( file );
		}

		// A frame that belongs to no file is no longer tracked, so it stops blocking global tasks.
		if ( !isFrameRegistered( frame ) ) {
			log.debug( "  ... frame is obsolete, removing." );
			frameIdleLevels.remove( frame );
		}

		processTasks();

	}

	public synchronized void unregisterAll( ContentFrame frame ) {

		// Iterates a fresh set from getRootsForFrame, so unregister can change fileFrames during
		// the loop.
		for ( File p : (Set<File>) getRootsForFrame( frame ) ) {
			unregister( p, frame );
		}

	}

	public void addIdleListener( @NotNull IdleListener listener ) {

		synchronized( idleListeners ) {
			idleListeners.add( listener );
		}

	}

	private Set getRootsForFrame( ContentFrame frame ) {

		Set result = new HashSet();
		for ( File path : (Set<File>) fileFrames.keySet() ) {
			Set ff = fileFrames.get(path);
			if ( ff.contains( frame ) ) {
				result.add( path );
			}
		}
		return result;

	}

	// Holding monitor.
	final void processTasks() {

		log.debug( "Processing tasks" );

		// With the default 300 s delay, a frame counts as idle once its record is at least 300000
		// ms old; an active frame, with a null record, never counts as idle.
		long now = System.currentTimeMillis();
		int delay = getIdleDelayMillis();

		// Collect the idle frames.
		Set idleFrames = new HashSet();
		Set frames = frameIdleLevels.keySet();
		for ( ContentFrame frame : (Set<ContentFrame>) frames ) {
			StateRecord idleLevel = (StateRecord) frameIdleLevels.get(frame);
			if ( idleLevel != null && idleLevel.getTimestamp() <= now - delay ) {
				idleFrames.add( frame );
			}
		}
		// With no tracked frames idleFrames is empty as well, so nothing runs.
		if ( idleFrames.isEmpty() ) {

			// No frame is idle yet.
			log.debug( " ... no idle frames." );
			reconfigureTimer();
			return;

		}

		/*
		 * At least one frame is idle, run the tasks of all frames that are idle.
		 */
		List tasksToRun = new ArrayList();

		// Add global tasks, if idle.
		if ( idleFrames.containsAll( frames ) && lastGlobalTaskTime < now - delay ) {
			log.debug( " ... all frames idle, processing global tasks." );
			// Global tasks run only when every tracked frame is idle and none ran within the last
			// delay; the queue is emptied as they are taken.
			tasksToRun.addAll( globalTasks );
			globalTasks.clear();
			lastGlobalTaskTime = now;
		}

		// All registered roots in idle frames.
		Set rootsToProcess = fileFrames.keySet();
		for ( File root : (Set<File>) rootsToProcess ) {

			Set rootFrames = fileFrames.get(root);
			// A file's tasks are taken only when all of its frames are idle.
			if ( idleFrames.containsAll( rootFrames ) ) {

				// Take all tasks of the root.
				List tasks = ( List ) fileTasks.remove( root );
				if ( tasks != null ) {
					tasksToRun.addAll( tasks );
				}

				// Restart the idle period of the root's frames.
				for ( ContentFrame rootFrame : (Set<ContentFrame>) rootFrames ) {
					StateRecord idleLevel = (StateRecord) frameIdleLevels.get(rootFrame);
					if ( idleLevel != null ) {
						// Stamping now restarts the idle period, so these frames must wait a full
						// delay again, even when the file had no tasks to take.
						frameIdleLevels.put( rootFrame, new StateRecord( now, idleLevel.getState() ) );
					}
				}

			}

		}

		if ( tasksToRun.isEmpty() ) {

			log.debug( " ... no idle tasks." );
			reconfigureTimer();
			return;

		}

		log.debug( " ... idle tasks: " + tasksToRun );
		// All due tasks go to the executor as one batch; processTasks does not wait for them to
		// finish.
		executor.execute( new TaskBatchRunner( this, tasksToRun ) );
		reconfigureTimer();

	}

	private int getIdleDelayMillis() {

		// Converts seconds to int milliseconds, e.g. 300 gives 300000.
		return idleDelayProperty.getValue() * 1000;

	}

	private void reconfigureTimer() {

		log.debug( "Reconfiguring timer." );

		// With nothing queued the timer is stopped.
		boolean noRegisteredTasks = fileTasks.isEmpty() && globalTasks.isEmpty();
		if ( noRegisteredTasks ) {
			log.debug( " ... no tasks registered." );
			idleTimer.cancel();
			return;
		}

		long now = System.currentTimeMillis();
		int min = Integer.MAX_VALUE;
		for ( Object value : frameIdleLevels.values() ) {

			StateRecord record = ( StateRecord ) value;
			if ( record == null ) {
				// Frame is active.
				continue;
			}

			// Time left until this frame turns idle: with a delay of 300000 and a record 120000 ms
			// old, 180000.
			int delay = getIdleDelayMillis() - ( int ) ( now - record.getTimestamp() );
			if ( delay <= 0 ) {
				// Frame has already become idle.
				continue;
			}

			min = Math.min( min, delay );

		}

		// No frame is still on its way to idle, so the timer is stopped.
		if ( min == Integer.MAX_VALUE ) {
			// All frames are already active or idle.
			log.debug( " ... no idle-going frames." );
			idleTimer.cancel();
			return;
		}

		log.debug( " ... rescheduling timer for " + min + " ms." );
		// The timer fires at the earliest expected idle moment and calls processTasks.
		idleTimer.setDelay( min );
		idleTimer.restart();

	}

	void setIdleLevel( ContentFrame frame, ViewState idleLevel ) {

		StateRecord previousIdleLevel = (StateRecord) frameIdleLevels.get(frame);
		// A change means active to idle, idle to active, or one idle level to another.
		boolean levelChanged = previousIdleLevel == null ? idleLevel != null : idleLevel != previousIdleLevel.getState();
		if ( !levelChanged ) {
			return;
		}

		log.debug( "Setting idle level " + idleLevel + " for " + frame );

		// Record idle status changes for active frames.
		if ( previousIdleLevel != null && idleLevel != null ) {
			// Update an idle level.
			frameIdleLevels.put( frame, new StateRecord( previousIdleLevel.getTimestamp(), idleLevel ) );
			processTasks();
			return;
		}

		// Going idle stamps the current time and becoming active stores null, while the switch
		// between idle levels above keeps the old timestamp so the idle period is not restarted.
		frameIdleLevels.put( frame, ( idleLevel != null ? new StateRecord( System.currentTimeMillis(), idleLevel ) : null ) );
		processTasks();

	}

	private boolean isFrameRegistered( ContentFrame frame ) {

		for ( File p : (Set<File>) fileFrames.keySet() ) {
			Set ff = fileFrames.get(p);
			if ( ff.contains( frame ) ) {
				return true;
			}
		}
		return false;

	}

}
