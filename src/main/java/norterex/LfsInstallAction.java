package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * <i>LFS Install</i> menu action: runs "git lfs install" in the repository after confirmation.
 */
public final class LfsInstallAction extends RepositoryAction {

	public LfsInstallAction(ViewActionContext ctx) {
		super(ctx);
	}

	@Override
	public boolean canExecute(@NotNull RepoView repoView) {
		return repoView.getHead() != null;
	}

	@Override
	public void execute(@NotNull RepoView repoView) {
		GitRepoSnapshot repo = repoView.getHead();
		if (repo == null) {
			return;
		}
		context.getTaskQueue().execute(new SingleRepositoryTask(repo) {
			/**
			 * Asks first, on the task's thread, as the blocking dialogs must not run on the SWT thread.
			 */
			@Override
			public EdtResult run(@NotNull Object factory, @NotNull OutputLineSink output, @NotNull PathChangeListener listener,
			                            @NotNull ProgressMonitor monitor, @NotNull CancelToken token) throws NorteRexException {
				if (!Dialogs.confirm("LFS Install", "Do you want to install Git-LFS for this repository?", "This sets up the Git-LFS filters and hooks.", "Install", false, context.getDialogParent())) {
					return null;
				}
				return super.run(factory, output, listener, monitor, token);
			}

			@Override
			protected EdtResult executeOn(@NotNull Changeset changeset, @NotNull ClientEnvironment environment, @NotNull OutputLineSink commands,
			                                     @NotNull PathChangeListener listener, @NotNull ProgressMonitor monitor, @NotNull CancelToken cancelToken) {
				environment.getLfsCommands().install(commands.getOutputMode());
				listener.notifyChanged(new RepoPath(changeset.getRoot(), UnixPath.ROOT), DepthLevel.EMPTY, false);
				return null;
			}
		}, new BaseOutputSource("LFS Install"));
	}
}
