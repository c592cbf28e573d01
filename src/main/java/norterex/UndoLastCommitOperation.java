/*
 * Undoes the head commit of one repository, tells the listener that the whole changeset changed,
 * and puts the undone commit's message into the repository's pending message.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class UndoLastCommitOperation extends SingleRepositoryTask {
	public UndoLastCommitOperation(GitRepoSnapshot repository) {
		super(repository);
	}

	@Override
	protected EdtResult executeOn(
			@NotNull Changeset changeset,
			@NotNull ClientEnvironment environment,
			@NotNull OutputLineSink outputSink,
			@NotNull PathChangeListener changeListener,
			@NotNull ProgressMonitor progressMonitor,
			@NotNull CancelToken cancelToken)
			throws NorteRexException
	{
		LOG.debug("Undo Last Commit " + changeset);

		GitRepositoryHandle repo = environment.getGitRepo();
		// The head commit's info is read before the reset command runs, so it describes the commit
		// being undone.
		TextSource2 sha = Assertions.checkNotNull(repo.resolveHead());
		GitCommitInfo info = Assertions.checkNotNull(repo.findCommitInfo(sha));

		environment.getGitResetCommand().undoLastCommit(outputSink.getOutputMode());
		changeListener.notifyChanged(changeset, DepthLevel.INFINITY, false);

		String message = info.getMessage();
		PendingMessage.forRepository(environment.getRepository()).setMessage(message);

		// Returns no event-thread result.
		return null;
	}
}
