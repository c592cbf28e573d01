package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The blame window's <i>Show Log</i> command: opens the log of the blamed file through the
 * environment's log opener.
 */
final class ShowLogAction extends UiAction {

	private final BlameViewPanel panel;
	private final Environment environment;
	private final EdtHolder shellTask;

	ShowLogAction(@NotNull BlameViewPanel panel, @NotNull Environment environment, @NotNull EdtHolder shellTask) {
		super("Show Log");
		this.panel = panel;
		this.environment = environment;
		this.shellTask = shellTask;
	}

	@Override
	protected void executeAction() {
		// Nothing is blamed yet before a file has been opened.
		final AnchoredValue blameFile = panel.getBlameModel().getBlameFile();
		if (blameFile == null) {
			return;
		}

		final ChainLink link = blameFile.getAnchor();
		final TaskScheduler scheduler = new BackgroundTaskScheduler(environment.getTaskContext(), ProgressMonitor.NO_OP, CancelToken.NEVER, shellTask);
		environment.getLogContext().onChange(new RepoPath(link.getKey(), link.getPath()), ResultPair.EMPTY, scheduler, shellTask);
	}
}
