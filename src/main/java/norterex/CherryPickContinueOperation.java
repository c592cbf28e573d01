/*
 * A changeset operation that resumes a cherry-pick in progress. It needs only the repository. When
 * applied, it checks its arguments, logs the changeset and runs the session's graft continue
 * command. That command writes its output to the sink's listener and can be stopped through the
 * cancel token.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The {@link Changeset} operation to continue a cherry-pick.
 * @see HgRepositoryState#CHERRY_PICKING
 */
public final class CherryPickContinueOperation extends KeySetOperation {

	/**
	 * Creates a new CherryPickContinueOperation which continues a current cherry-pick.
	 *
	 * @param repository the target repository.
	 * @throws IllegalArgumentException if <code>repository</code> is <code>null</code>.
	 */
	public CherryPickContinueOperation(@NotNull RepositoryRoot repository) {
		// Java runs super before anything else, so a null repository is passed to the superclass
		// before this check throws.
		super(repository);

		if (repository == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
	}


	// override ========================================================================================================

	@Override
	protected void applyToFile(@NotNull Changeset changeset, @NotNull CommandSession session, @NotNull OutputLineSink sink, @NotNull PathChangeListener changeListener,
							   @NotNull ProgressMonitor progress, @NotNull CancelToken cancelToken) throws NorteRexException {
		// Arguments are checked in order, and each message gives the zero-based position, 0 for
		// changeset through 5 for cancelToken.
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

		Log.info("Cherry-pick continue " + changeset);

		// Any exception from the graft command propagates out of applyToFile unchanged.
		session.graft().graftContinue(sink.getOutputMode(), cancelToken);
	}
}
