package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * <i>LFS Prune</i> menu action: runs "git lfs prune" in the repository after confirmation.
 */
public final class LfsPruneAction extends RepositoryAction {

	public LfsPruneAction(ViewActionContext ctx) {
		super(ctx);
	}

	@Override
	public boolean canExecute(@NotNull RepoView repoView) {
		GitRepoSnapshot repo = repoView.getHead();
		return repo != null && repo.isNested();
	}

	@Override
	public boolean isVisible(@NotNull RepoView repoView) {
		GitRepoSnapshot repo = repoView.getHead();
		return repo != null && repo.isNested();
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
				if (!Dialogs.confirm("LFS Prune", "Do you want to delete old local Git-LFS files?", "Only files that are verified to be present on the remote are deleted.", "Prune", false, context.getDialogParent())) {
					return null;
				}
				return super.run(factory, output, listener, monitor, token);
			}

			@Override
			protected EdtResult executeOn(@NotNull Changeset changeset, @NotNull ClientEnvironment environment, @NotNull OutputLineSink commands,
			                                     @NotNull PathChangeListener listener, @NotNull ProgressMonitor monitor, @NotNull CancelToken cancelToken) {
				environment.getLfsCommands().prune(commands.getOutputMode());
				return null;
			}
		}, new BaseOutputSource("LFS Prune"));
	}
}
