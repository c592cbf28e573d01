package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * <i>Discard</i> menu action: after confirmation, restores the selected modified or missing files
 * from HEAD, dropping their staged and unstaged changes.
 */
public final class DiscardAction extends RepositoryAction {

	/**
	 * Tracked files with local changes; only these can be restored from HEAD.
	 */
	private static final Set DISCARDABLE = FileStatusType.setOf(FileStatusType.MODIFIED, FileStatusType.MISSING, FileStatusType.DELETED,
			FileStatusType.INDEX_MODIFIED, FileStatusType.STAGED_MODIFIED);

	public DiscardAction(@NotNull WindowStateProvider windowState, @NotNull FileCompareActions compareActions, @NotNull MenuItemNamer menuNames,
	                     ViewActionContext ctx, @NotNull BranchCallback callback, @NotNull SvnCloneManager fileCache, @NotNull TrackingSettings trackingSettings) {
		super(ctx);
	}

	@Override
	public boolean canExecute(@NotNull RepoView repoView) {
		return repoView.getSelection().hasAnyWorktreeStateIn(DISCARDABLE);
	}

	@Override
	public void execute(@NotNull RepoView repoView) {
		List items = repoView.getSelection().filter(new SetSelectionFilter(null, DISCARDABLE, null, false, false));
		if (items.isEmpty()) {
			return;
		}
		Collection files = new ArrayList(items.size());
		for (Object item : items) {
			files.add(((ItemDetail) item).getPath());
		}
		context.getTaskQueue().execute(new RepositoryGroupedTask(files) {
			/**
			 * Asks first, on the task's thread, as the blocking dialogs must not run on the SWT thread.
			 */
			@Override
			public EdtResult run(@NotNull Object factory, @NotNull OutputLineSink output, @NotNull PathChangeListener listener,
			                            @NotNull ProgressMonitor monitor, @NotNull CancelToken token) throws NorteRexException {
				if (!Dialogs.confirm(DiscardStrings.getName(), "Do you want to discard the local changes of the selected " + (files.size() > 1 ? files.size() + " files" : "file") + "?",
						"The changes are lost and can't be restored.", DiscardStrings.getButtonText(), true, context.getDialogParent())) {
					return null;
				}
				return super.run(factory, output, listener, monitor, token);
			}

			@Override
			protected void executeGroup(List paths, ClientEnvironment environment, OutputLineSink commands,
			                            CollectionChangeListener notifier, ProgressMonitor monitor, CancelToken cancelToken) {
				environment.getGitCheckoutCommand().checkoutPaths(paths, true, commands.getOutputMode(), monitor);
				notifier.notifyItemsChanged(paths, DepthLevel.EMPTY, false);
			}
		}, new BaseOutputSource(DiscardStrings.getName()));
	}
}
