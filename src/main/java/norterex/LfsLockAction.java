package norterex;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * <i>LFS Lock</i> and <i>LFS Unlock</i> menu actions: lock or unlock the selected files with
 * Git-LFS.
 */
public final class LfsLockAction extends RepositoryAction {

	private final boolean unlock;

	public LfsLockAction(ViewActionContext ctx, boolean unlock) {
		super(ctx);
		this.unlock = unlock;
	}

	@Override
	public boolean canExecute(@NotNull RepoView repoView) {
		GitRepoSnapshot repo = repoView.getHead();
		return repo != null && repo.isNested() && repoView.getSelection().hasItems();
	}

	@Override
	public boolean isVisible(@NotNull RepoView repoView) {
		GitRepoSnapshot repo = repoView.getHead();
		return repo != null && repo.isNested();
	}

	@Override
	public void execute(@NotNull RepoView repoView) {
		Collection files = repoView.getSelection().getItemFiles();
		if (files.isEmpty()) {
			return;
		}

		context.getTaskQueue().execute(new RepositoryGroupedTask(files) {
			@Override
			protected void executeGroup(List paths, ClientEnvironment environment, OutputLineSink commands,
			                            CollectionChangeListener notifier, ProgressMonitor monitor, CancelToken cancelToken) {
				LfsCommands lfs = environment.getLfsCommands();
				for (Object path : paths) {
					if (unlock) {
						lfs.unlock((UnixPath) path, commands.getOutputMode());
					} else {
						lfs.lock((UnixPath) path, commands.getOutputMode());
					}
				}
				notifier.notifyItemsChanged(paths, DepthLevel.EMPTY, false);
			}
		}, new BaseOutputSource(unlock ? "LFS Unlock" : "LFS Lock"));
	}
}
