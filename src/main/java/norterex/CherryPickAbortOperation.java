/*
 * A changeset operation that abandons a cherry-pick in progress. It takes no revision, only the
 * repository. When applied, it first resets the graft state with updateClean. It then updates the
 * working directory in CLEAN mode to the revision the session currently reports. Last, it tells
 * the change listener that the whole changeset changed.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The {@link Changeset} operation to abort a cherry-pick.
 * @see HgRepositoryState#CHERRY_PICKING
 */
public final class CherryPickAbortOperation extends KeySetOperation {

	/**
	 * Creates a new CherryPickAbortOperation which aborts the cherry-pick.
	 *
	 * @param repository the target repository.
	 * @throws IllegalArgumentException if <code>repository</code> is <code>null</code>.
	 */
	public CherryPickAbortOperation(@NotNull RepositoryRoot repository) {
		// super must come first in Java, so a null repository reaches the superclass before this
		// check rejects it.
		super(repository);

		if (repository == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
	}


	// override ========================================================================================================

	@Override
	protected void applyToFile(@NotNull Changeset changeset, @NotNull CommandSession session, @NotNull OutputLineSink sink, @NotNull PathChangeListener changeListener,
							   @NotNull ProgressMonitor progress, @NotNull CancelToken cancelToken) throws NorteRexException {
		// The message numbers are zero-based parameter positions, in order from changeset (0) to
		// cancelToken (5).
		if (changeset == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		if (session == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		}
		if (sink == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
		}
		if (changeListener == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
		}
		if (progress == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
		}
		if (cancelToken == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
		}

		Log.info("Cherry-pick abort " + changeset);

		CommandListener outputMode = sink.getOutputMode();
		// The order is graft first, then update. The clean checkout is issued only after the graft
		// command has returned without throwing, and it is the only step here that is given the
		// progress monitor.
		session.graft().updateClean(outputMode, cancelToken);
		session.update().update(CheckoutMode.CLEAN, session.getSession().getRevisionRef(), outputMode, progress, cancelToken);

		// This runs only if both commands returned normally, so a failure in either one sends no
		// notification.
		changeListener.notifyChanged(changeset, DepthLevel.INFINITY, false);
	}
}
