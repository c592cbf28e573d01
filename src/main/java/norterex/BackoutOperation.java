/*
 * A changeset operation that backs out one fixed revision. The revision is checked and kept by the
 * constructor. When the operation is applied, it logs the changeset and runs the session's backout
 * command with the sink's output listener and the cancel token. After that, it reports the
 * changeset to the change listener as changed at infinite depth. The report happens only if the
 * backout returns without throwing.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The {@link Changeset} operation backing out a revision.
 * @see BackoutDialog
 */
public final class BackoutOperation extends KeySetOperation {

	// instance ========================================================================================================

	private final TextSource2 revision;

	/**
	 * Creates a new BackoutOperation which backs out the given revision.
	 *
	 * @param repository the target repository.
	 * @param revision the revision to back out.
	 * @throws IllegalArgumentException if <code>repository</code> or <code>revision</code> is <code>null</code>.
	 */
	public BackoutOperation(@NotNull RepositoryRoot repository, @NotNull TextSource2 revision) {
		// Java requires the super call first, so the null checks can only follow it; a null
		// repository reaches the superclass constructor before it is rejected here.
		super(repository);

		if (repository == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		if (revision == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		}

		this.revision = revision;
	}


	// override ========================================================================================================

	@Override
	protected void applyToFile(@NotNull Changeset changeset, @NotNull CommandSession session, @NotNull OutputLineSink sink, @NotNull PathChangeListener changeListener,
							   @NotNull ProgressMonitor progress, @NotNull CancelToken cancelToken) throws NorteRexException {
		// Each argument is checked in parameter order, and the message names its zero-based
		// position, from 0 for changeset to 5 for cancelToken.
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

		Log.info("Backout " + changeset);

		// Lines printed by the backout command go to the sink's listener, and the cancel token
		// lets the command be stopped while it runs.
		CommandListener outputMode = sink.getOutputMode();
		session.backout().backout(revision, outputMode, cancelToken);

		// This line is reached only when backout returns normally, so a failing or cancelled
		// backout that throws sends no change notification.
		changeListener.notifyChanged(changeset, DepthLevel.INFINITY, false);
	}
}
