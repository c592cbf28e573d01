package norterex;

/**
 * Gathers walk results keyed by path; one path may hold several entries.
 */
class LogTreeResultCollector implements CommandCallback {
	final FileSet results;
	final CancelToken monitor;
	final LogTreeLoadTask owner;

	LogTreeResultCollector( LogTreeLoadTask owner, FileSet results, CancelToken monitor ) {
		this.owner = owner;
		this.results = results;
		this.monitor = monitor;
	}

	@Override
	public void visit( DiffEntry2 entry ) {
		this.results.put( entry.getPath(), entry );
	}

	@Override
	public void checkCancelled() throws OperationCancelledException {
		// Polled by the walker; throwing stops the walk, and the task turns this into
		// TaskCancelledException.
		if ( this.monitor.isCancelled() ) {
			throw new OperationCancelledException();
		}
	}
}
