/*
 * Background job that diffs two revision trees and turns the result into sorted Files-table
 * entries. execute runs loadTree and posts the returned callback, or an error dialog, through the
 * EdtHolder. loadTree opens the repository, fills in a missing source from the target, and walks
 * both trees through LogTreeResultCollector into a FileSet. It then builds ListedFileEntry or
 * ManagedCallbackTask entries, picks a preferred selection and sorts them. The callback hands
 * everything to LogFilesUpdater.updateTable together with the serial the task was created with, so
 * stale results are dropped there.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class LogTreeLoadTask implements BackgroundTask {
	/**
	 * Main revision; LogFilesUpdater passes the range's from side here.
	 */
	private final RevisionTarget target;
	/**
	 * Second revision or null; when null, resolveSource derives it from target.
	 */
	private final RevisionTarget source;
	private final RepositoryRoot repoContext;
	private final RepositoryManager repositoryCache;
	private final List preferredSelectionPaths;
	private final EdtHolder sink;
	private final LogFilesUpdater owner;
	/**
	 * Serial of the update that created this task, returned with the result so LogFilesUpdater can
	 * drop it once a newer update exists.
	 */
	private final long serial;

	public LogTreeLoadTask( @NotNull RevisionTarget target, @Nullable RevisionTarget source, @NotNull RepositoryRoot repositorySpec, RepositoryManager repositoryCache, List preferredSelectionPaths, @NotNull EdtHolder callback, LogFilesUpdater owner, long serial ) {
		this.target = target;
		this.source = source;
		this.repoContext = repositorySpec;
		this.repositoryCache = repositoryCache;
		this.preferredSelectionPaths = preferredSelectionPaths;
		this.sink = callback;
		this.owner = owner;
		this.serial = serial;
	}

	@Override
	public String getName() {
		return "Git-Log-Load-Tree";
	}

	@Override
	public void execute( @NotNull CancelToken monitor ) throws TaskCancelledException {
		// A null result posts nothing; OperationCancelledException is only logged, while
		// TaskCancelledException is declared and leaves this method unhandled.
		try {
			EdtResult result = this.loadTree( monitor );
			if ( result != null ) {
				this.sink.runOnShell( result );
			}
		} catch ( OperationCancelledException cancelled ) {
			AbstractCommand2.log.info( "Operation cancelled." );
			AbstractCommand2.log.debug( cancelled.getMessage(), cancelled );
		} catch ( NorteRexException ex ) {
			AbstractCommand2.log.error( ex.getMessage(), ex );
			// Failures are logged, then shown in a dialog parented to the window the shell
			// callback receives.
			this.sink.runOnShell( ( parentWindow ) -> {
				ErrorDialogs.showErrorLater( ex, false, parentWindow );
			} );
		}
	}

	@Nullable
	private EdtResult loadTree( @NotNull CancelToken monitor ) throws TaskCancelledException, NorteRexException {
		// Checks cancellation before the repository is opened.
		TaskCancelledException.throwIfCancelled( monitor );
		LogFilesUpdater.LOG.debug( "Starting log file table update for " + this.repoContext + " (target=" + this.target + ";source=" + this.source + ";preferredSelectionPaths=" + this.preferredSelectionPaths + ")" );
		// The handle is released in the finally block on every exit path, including early null
		// returns and thrown exceptions.
		GitRepositoryHandle repoProxy = (GitRepositoryHandle)this.repositoryCache.open( this.repoContext.getDirectory() );

		try {
			repoProxy.getRepository();
			ValueHolder2 selectionHolder = new ValueHolder2();
			FileSet treeEntries = FileSet.create();
			LogTreeResultCollector collector = new LogTreeResultCollector( this, treeEntries, monitor );
			RevisionTarget effectiveSource;
			// Example: target INDEX with no source compares against HEAD, while a root commit gets
			// null and is walked against an empty source list.
			if ( this.source == null ) {
				effectiveSource = resolveSource( this.target, repoProxy );
			} else {
				effectiveSource = this.source;
			}

			// When either side is the working tree, no walk happens and null is returned, so only
			// LogFilesTimer can change the table for this serial.
			if ( effectiveSource != RevisionTarget.WORKING_TREE && this.target != RevisionTarget.WORKING_TREE ) {
				TreeDiffWalker walker = new TreeDiffWalker( repoProxy, LogFilesUpdater.DETECT_RENAMES_PROPERTY.getValue(),
						LogFilesUpdater.INCLUDE_UNCHANGED_PROPERTY.getValue() );

				try {
					// A false result from walkTrees ends the load with nothing posted.
					if ( !walker.walkTrees( effectiveSource != null ? Collections.singletonList( LogFilesUpdater.createSelectionFilter( effectiveSource, repoProxy ) ) : Collections.emptyList(), LogFilesUpdater.createSelectionFilter( this.target, repoProxy ), collector ) ) {
						return null;
					}
				} catch ( OperationCancelledException cancelled ) {
					throw new TaskCancelledException( cancelled );
				}

				FileSet fileEntries = FileSet.create();
				// A commit viewed alone gets ListedFileEntry objects carrying all its parents and
				// its first parent (null for a root commit), with a range whose second side is
				// null.
				if ( this.target instanceof CommitRevisionTarget && this.source == null ) {
					List commitParents = repoProxy.getCommitInfo( ( (CommitRevisionTarget)this.target ).getTarget() ).getParents();
					TextSource2 commitParent = commitParents.size() > 0 ? (TextSource2)commitParents.get( 0 ) : null;
					Set paths = treeEntries.keySet();

					RevisionRange range;
					for ( Iterator pathIterator = paths.iterator(); pathIterator.hasNext(); ) {
						UnixPath key = (UnixPath)pathIterator.next();
						Iterator entryIterator = treeEntries.get( key ).iterator();

						while ( entryIterator.hasNext() ) {
							DiffEntry2 treeEntry = (DiffEntry2)entryIterator.next();
							UnixPath path = treeEntry.getPath();
							range = new RevisionRange( this.target, null );
							TextSource2 tree = treeEntry.getTree().getRevision();
							fileEntries.put( path, new ListedFileEntry( this.repoContext, path, treeEntry.getMode(), tree, commitParents, treeEntry.getStatus(), commitParent, range, treeEntry.getRename() ) );
						}
					}
				} else {
					// Otherwise each entry is a ManagedCallbackTask whose range pairs target with
					// the effective source.
					Set paths = treeEntries.keySet();

					RevisionRange range;
					for ( Iterator pathIterator = paths.iterator(); pathIterator.hasNext(); ) {
						UnixPath key = (UnixPath)pathIterator.next();
						Iterator entryIterator = treeEntries.get( key ).iterator();

						while ( entryIterator.hasNext() ) {
							DiffEntry2 treeEntry = (DiffEntry2)entryIterator.next();
							UnixPath path = treeEntry.getPath();
							range = new RevisionRange( this.target, Assertions.checkNotNull( effectiveSource ) );
							fileEntries.put( path, new ManagedCallbackTask( this.repoContext, path, treeEntry.getMode(), treeEntry.getStatus(), range, treeEntry.getRename() ) );
						}
					}
				}

				// Scans every path; when several are in preferredSelectionPaths, the last in key
				// order wins, and its first entry becomes the selection.
				Iterator itr = fileEntries.keySet().iterator();

				while ( itr.hasNext() ) {
					UnixPath path = (UnixPath)itr.next();
					if ( this.preferredSelectionPaths.contains( path ) ) {
						LogFilesUpdater.LOG.debug( "  ... preferred selection file " + path + " found" );
						selectionHolder.setValue( fileEntries.get( path ).iterator().next() );
					}
				}

				// The loop below adds every entry once, path by path.
				List entries = new ArrayList();
				itr = fileEntries.keySet().iterator();

				while ( itr.hasNext() ) {
					UnixPath path = (UnixPath)itr.next();
					entries.addAll( fileEntries.get( path ) );
				}

				// Orders entries by PathComparator.NAME_ORDER applied to each entry's getRefs()
				// value.
				entries.sort( (Comparator<CommitContext>)( entry1, entry2 ) -> {
					return PathComparator.NAME_ORDER.compare( entry1.getRefs(), entry2.getRefs() );
				} );
				// The revision passed on is null when a source exists and target is not a commit
				// (for example, INDEX against HEAD); otherwise it is target itself, such as a
				// commit or the HEAD of a root commit.
				return ( parentWindow ) -> {
					this.owner.updateTable( entries,
							effectiveSource != null && !( this.target instanceof CommitRevisionTarget ) ? null : this.target,
							(CommitContext)selectionHolder.getValue(), this.serial );
				};
			} else {
				return null;
			}
		} finally {
			repoProxy.release();
		}
	}

	@Nullable
	private static RevisionTarget resolveSource( @NotNull RevisionTarget target, @NotNull GitRepositoryHandle repoProxy ) {
		if ( target == RevisionTarget.WORKING_TREE ) {
			return RevisionTarget.INDEX;
		} else if ( target == RevisionTarget.INDEX ) {
			return RevisionTarget.HEAD;
		} else {
			TextSource2 commit;
			if ( target == RevisionTarget.HEAD ) {
				commit = repoProxy.resolveHead();
			} else {
				if ( !( target instanceof CommitRevisionTarget ) ) {
					throw new RegistrationException();
				}

				commit = ( (CommitRevisionTarget)target ).getTarget();
			}

			List parents = repoProxy.getCommitInfo( commit ).getParents();
			return parents.size() > 0 ? RevisionTarget.fromCommit( (TextSource2)parents.get( 0 ) ) : null;
		}
	}
}
