package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Switches the working copy to a branch, bookmark or revision: with throwAway the local changes
 * are discarded (update --clean), otherwise the update refuses to go over them (--check).
 */
final class CleanOrCheckOperation extends KeySetOperation {

	private final Pathed target;
	private final boolean throwAway;

	CleanOrCheckOperation(@NotNull RepositoryRoot repository, @NotNull Pathed target, boolean throwAway) {
		super(repository);
		this.target = target;
		this.throwAway = throwAway;
	}

	@Override
	protected void applyToFile(@NotNull Changeset changeset, @NotNull CommandSession session, @NotNull OutputLineSink sink, @NotNull PathChangeListener changeListener,
							   @NotNull ProgressMonitor progress, @NotNull CancelToken cancelToken) throws NorteRexException {
		Log.info("Update " + changeset + " to " + target.getPath());

		session.update().update(throwAway ? CheckoutMode.CLEAN : CheckoutMode.CHECK, target, sink.getOutputMode(), progress, cancelToken);

		// The whole working tree may have changed.
		changeListener.notifyChanged(changeset, DepthLevel.INFINITY, false);
	}
}
