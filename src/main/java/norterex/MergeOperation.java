/*
 * A changeset operation that merges one revision into the repository. It keeps that revision and a
 * boolean flag. When applied, it calls the session's merge command with both values, the sink's
 * output listener, the progress monitor and the cancel token. It then reports the changeset to the
 * change listener as changed at infinite depth.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The {@link Changeset} operation for merging a revision.
 * @see MergeDialog
 */
public final class MergeOperation extends KeySetOperation {

	// instance ========================================================================================================

	private final TextSource2 revision;
	/**
	 * Passed unchanged to merge(). MergeBranchTask sets it to false, and MergeContinueTask sets it
	 * from the dialog's force-merge choice.
	 */
	private final boolean fastForward;

	/**
	 * Creates a new MergeOperation which merges the given revision.
	 *
	 * @param repository the target repository.
	 * @param revision the revision to merge.
	 * @throws IllegalArgumentException if <code>repository</code> or <code>revision</code> is <code>null</code>.
	 */
	public MergeOperation(@NotNull RepositoryRoot repository, @NotNull TextSource2 revision, boolean fastForward) {
		// super must be the first statement, so a null repository reaches the superclass before
		// this check throws.
		super(repository);

		if (repository == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		if (revision == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		}

		this.revision = revision;
		this.fastForward = fastForward;
	}


	// override ========================================================================================================

	@Override
	protected void applyToFile(@NotNull Changeset changeset, @NotNull CommandSession session, @NotNull OutputLineSink sink, @NotNull PathChangeListener changeListener,
							   @NotNull ProgressMonitor progress, @NotNull CancelToken cancelToken) throws NorteRexException {
		// Arguments are checked in parameter order, and each message names the zero-based
		// position, 0 for changeset through 5 for cancelToken.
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

		Log.info("Merge " + changeset);

		CommandListener output = sink.getOutputMode();
		// Merge output goes to the sink's listener, and the progress monitor and cancel token are
		// passed through to the command.
		session.merge().merge(revision, fastForward, output, progress, cancelToken);

		// This is reached only when merge returns without throwing, so a failed merge reports no
		// change.
		changeListener.notifyChanged(changeset, DepthLevel.INFINITY, false);
	}
}
