package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The {@link Changeset} operation for updating the working tree to a bookmark, which makes that
 * bookmark the active one.
 */
final class BookmarkUpdateCommand extends KeySetOperation {

	private final RefName bookmark;
	/**
	 * True throws away local changes; false refuses to update over them.
	 */
	private final boolean throwAway;

	BookmarkUpdateCommand(@NotNull RepositoryRoot repository, @NotNull RefName bookmark, boolean throwAway) {
		super(repository);
		this.bookmark = bookmark;
		this.throwAway = throwAway;
	}

	@Override
	protected void applyToFile(@NotNull Changeset changeset, @NotNull CommandSession session, @NotNull OutputLineSink sink, @NotNull PathChangeListener changeListener,
							   @NotNull ProgressMonitor progress, @NotNull CancelToken cancelToken) throws NorteRexException {
		Log.info("Update " + changeset + " to bookmark " + bookmark);

		session.update().update(throwAway ? CheckoutMode.CLEAN : CheckoutMode.CHECK, bookmark, sink.getOutputMode(), progress, cancelToken);

		// The whole working tree may have changed.
		changeListener.notifyChanged(changeset, DepthLevel.INFINITY, false);
	}
}
