/*
 * Keeps the log's Files table in step with the selected revision range, dropping stale results by
 * serial number. update runs on the SWT thread and bumps updateSerial. It then fills the table at
 * once from the status model (working tree or index with no second side), clears it (no repository
 * or range), or queues a LogTreeLoadTask on a serial task queue. The task posts its result back
 * through updateTable, and applyTable ignores any result whose serial is older than the latest
 * update. While a load runs, loadedSerial holds its serial so the 300 ms LogFilesTimer can clear
 * the table if the result is slow.
 */
package norterex;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class LogFilesUpdater {
	static final Logger2 LOG = LoggerFactory.getLogger( "log.files.updater" );
	static final com.miratra.q.core.prop.BooleanProperty DETECT_RENAMES_PROPERTY = new DetectRenamesProperty();
	static final com.miratra.q.core.prop.BooleanProperty INCLUDE_UNCHANGED_PROPERTY = new IncludeUnchangedProperty();
	private final ListenerList listeners;
	private final FilesViewModel table;
	private final RefResolver logModel;
	private final RepositoryManager repositoryContext;
	private final EdtHolder executor;
	private final DiffExecutor taskQueue;
	private final DelayedTask delayedUpdater;
	/**
	 * Incremented by each update call; it numbers the newest request.
	 */
	private volatile long updateSerial;
	/**
	 * Serial of the background load in progress, or 0 when none; it is read by LogFilesTimer, and
	 * 0 never passes applyTable's check once any update has run.
	 */
	volatile long loadedSerial;

	public LogFilesUpdater( @NotNull FilesViewModel table, @NotNull RefResolver logModel, @NotNull RepositoryManager repositoryContext, @NotNull EdtHolder executor, @NotNull TaskContext taskContext, @NotNull Control control ) {
		this.listeners = new ListenerList();
		this.table = table;
		this.logModel = logModel;
		this.repositoryContext = repositoryContext;
		this.executor = executor;
		this.taskQueue = new SerialTaskQueue( taskContext );
		this.delayedUpdater = new LogFilesTimer( this, 300, false, control );
	}

	public void update( @Nullable RepositoryRoot repository, @Nullable RevisionRange range, @NotNull List selection ) {
		UiThread.checkSwtThread();
		// Example: with updateSerial at 4 this call gets 5, and a task still carrying 4 is then
		// dropped in applyTable.
		long updateSerial = this.updateSerial += 1L;
		if ( repository != null && range != null ) {
			RevisionTarget from = range.getFrom();
			RevisionTarget to = range.getTo();
			if ( to == null && ( from == RevisionTarget.WORKING_TREE || from == RevisionTarget.INDEX ) ) {
				StatusModel status = this.logModel.resolveRefOrNull();
				// With no status model the table is left as is, but the bumped serial still makes
				// any older in-flight result drop.
				if ( status != null ) {
					Collection<FileState2> files;
					if ( from == RevisionTarget.WORKING_TREE ) {
						files = status.getFiles();
					} else {
						if ( from != RevisionTarget.INDEX ) {
							throw new RegistrationException();
						}
						files = status.getFiles();
					}
					// Stopping the timer and clearing loadedSerial first keeps a pending tick from
					// wiping the status-based table filled below.
					this.delayedUpdater.stop();
					this.loadedSerial = 0L;
					this.taskQueue.cancelAll();
					this.applyTable( CollectionUtils.sortedCopy( files, RefComparator.INSTANCE ), from, null, updateSerial );
				}
			} else {
				// Any other range needs a tree walk; the timer starts before the task is queued,
				// and loadedSerial lets it clear the outdated table after the 300 ms delay.
				this.delayedUpdater.start();
				this.loadedSerial = updateSerial;
				// The range's from side becomes the task's target and its to side the task's
				// source.
				this.taskQueue.submit( new LogTreeLoadTask( from, to, repository, this.repositoryContext, selection, this.executor, this, updateSerial ) );
			}
		} else {
			this.delayedUpdater.stop();
			this.loadedSerial = 0L;
			this.taskQueue.cancelAll();
			this.applyTable( Collections.emptyList(), null, null, updateSerial );
		}
	}

	public void cancel() {
		this.taskQueue.cancelAll();
	}

	public void addListener( DateChangeListener listener ) {
		this.listeners.add( listener );
	}

	final void updateTable( @NotNull List entries, @Nullable RevisionTarget targetRevision, @Nullable CommitContext selection, long updateSerial ) {
		LOG.debug( "Updating log file table with for " + targetRevision + " (files=" + entries.size() + ";selection=" + selection + ")" );
		// Clearing loadedSerial first turns any later timer tick into a no-op, since 0 is below
		// every update serial.
		this.loadedSerial = 0L;
		this.applyTable( entries, targetRevision, selection, updateSerial );
	}

	final void applyTable( @NotNull List entries, @Nullable RevisionTarget targetRevision, @Nullable CommitContext selection, long updateSerial ) {
		// Equal serials pass, so both the newest update's result and the timer's clear apply,
		// while older ones are ignored.
		if ( updateSerial < this.updateSerial ) {
			return;
		}
		this.table.setFiles( entries, targetRevision, selection );
	}

	@NotNull
	static RevisionSpec createSelectionFilter( @NotNull RevisionTarget revision, @NotNull GitRepositoryHandle repository ) {
		if ( revision == RevisionTarget.WORKING_TREE ) {
			throw new RegistrationException();
		} else if ( revision == RevisionTarget.INDEX ) {
			RevisionSpec spec = RevisionSpec.INDEX;
			return spec;
		} else if ( revision == RevisionTarget.HEAD ) {
			return RevisionSpec.of( repository.resolveHead() );
		} else if ( revision instanceof CommitRevisionTarget ) {
			return RevisionSpec.of( ( (CommitRevisionTarget)revision ).getTarget() );
		} else {
			throw new RegistrationException();
		}
	}
}
