/*
 * A changeset operation that cherry-picks one fixed revision onto the working directory. It keeps
 * the revision given to its constructor. When applied, it runs the session's graftRevision with
 * the sink's output listener and the cancel token. Afterwards, it reports the changeset to the
 * change listener as changed at infinite depth. CherryPickPerformer builds it from the revision
 * chosen in CherryPickDialog.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The {@link Changeset} operation for cherry picking a revision.
 * @see CherryPickDialog
 */
public final class CherryPickOperation extends KeySetOperation {

	// instance ========================================================================================================

	private final TextSource2 revision;

	/**
	 * Creates a new CherryPickOperation which cherry picks the given revision.
	 *
	 * @param repository the target repository.
	 * @param revision the revision to cherry pick.
	 * @throws IllegalArgumentException if <code>repository</code> or <code>revision</code> is <code>null</code>.
	 */
	public CherryPickOperation(@NotNull RepositoryRoot repository, @NotNull TextSource2 revision) {
		// super has to be the first statement, so the repository goes to the superclass before it
		// is null-checked here.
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
		// Each message carries the zero-based parameter position, 0 for changeset up to 5 for
		// cancelToken.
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

		Log.info("Cherry-pick " + changeset);

		CommandListener outputMode = sink.getOutputMode();
		// Output of the graft goes to the sink's listener, and the cancel token allows the command
		// to be interrupted.
		session.graft().graftRevision(revision, outputMode, cancelToken);

		// This runs only when graftRevision returns normally; if it throws, the exception leaves
		// the method and no change is reported.
		changeListener.notifyChanged(changeset, DepthLevel.INFINITY, false);
	}
}
