package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Opens the log of the path a blame line comes from, at the revision it comes from, through the
 * environment's log opener (as LogOpenAction.openLog does for a changeset).
 */
public class OpenLogAction extends UiAction {

	private final LicenseDialog frame;
	private final SourcedPath sourcedPath;

	public OpenLogAction(@NotNull LicenseDialog frame, @NotNull String name, @NotNull SourcedPath sourcedPath) {
		super(name);
		this.frame = frame;
		this.sourcedPath = sourcedPath;
	}

	@Override
	protected void executeAction() {
		final AnchoredValue blameFile = frame.client.getBlameModel().getBlameFile();
		if (blameFile == null) {
			return;
		}

		// The line's path is relative to the repository of the blamed file.
		final RepoPath location = new RepoPath(blameFile.getAnchor().getKey(), sourcedPath.getPath());
		final ResultPair filter = new ResultPair(new LabeledValue(sourcedPath.getSource()), null);
		final EdtHolder shellTask = new ControlShellTask(frame, frame.client.getErrorHandler());
		final TaskScheduler scheduler = new BackgroundTaskScheduler(frame.environment.getTaskContext(), ProgressMonitor.NO_OP, CancelToken.NEVER, shellTask);
		frame.environment.getLogContext().onChange(location, filter, scheduler, shellTask);
	}
}
