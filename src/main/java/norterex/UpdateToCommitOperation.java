package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The {@link Changeset} operation for updating the working tree to a revision.
 * @see UpdateToCommitDialog
 */
final class UpdateToCommitOperation extends KeySetOperation {

	private final TextSource2 revision;
	/**
	 * True throws away local changes; false refuses to update over them.
	 */
	private final boolean throwAway;

	UpdateToCommitOperation(@NotNull RepositoryRoot repository, @NotNull TextSource2 revision, boolean throwAway) {
		super(repository);
		this.revision = revision;
		this.throwAway = throwAway;
	}

	@Override
	protected void applyToFile(@NotNull Changeset changeset, @NotNull CommandSession session, @NotNull OutputLineSink sink, @NotNull PathChangeListener changeListener,
							   @NotNull ProgressMonitor progress, @NotNull CancelToken cancelToken) throws NorteRexException {
		Log.info("Update " + changeset + " to " + revision);

		session.update().update(throwAway ? CheckoutMode.CLEAN : CheckoutMode.CHECK, new LabeledValue(revision), sink.getOutputMode(), progress, cancelToken);

		// The whole working tree may have changed.
		changeListener.notifyChanged(changeset, DepthLevel.INFINITY, false);
	}
}
