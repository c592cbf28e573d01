/*
 * Runs "LFS track" for the given pattern, then notifies change listeners that the repository root
 * changed.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class LfsTrackCommand extends SingleRepositoryTask {

	final String pattern;
	final LfsTrackTask owner;

	LfsTrackCommand(LfsTrackTask task, RepositoryRoot repository, String pattern) {
		super(repository);
		owner = task;
		this.pattern = pattern;
	}

	@Override
	protected EdtResult executeOn(@NotNull Changeset commit,
											  @NotNull ClientEnvironment clientEnvironment,
											  @NotNull OutputLineSink outputSink,
											  @NotNull PathChangeListener changeListener,
											  @NotNull ProgressMonitor progressMonitor,
											  @NotNull CancelToken cancelToken) {
		clientEnvironment.getLfsCommands().track(pattern, outputSink.getOutputMode());
		// The notification targets the root path with DepthLevel.EMPTY rather than the individual
		// tracked files.
		changeListener.notifyChanged(new RepoPath(commit.getRoot(), UnixPath.ROOT), DepthLevel.EMPTY, false);
		// Returns null, so no result is handed back.
		return null;
	}
}
