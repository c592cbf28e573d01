package norterex;

import java.util.Map;
import java.util.Set;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Refreshes the repository tree of a project window once the file states or the repositories
 * have stopped changing for a moment, so that a burst of changes refreshes it only once. It
 * listens as long as the tree's control lives.
 */
final class ToolbarRefresher implements Callback5, RepositoryStoreListener {

	private final Control control;
	private final DelayedTask refreshTask;

	private ToolbarRefresher(@NotNull RepositoryTreeView tree) {
		this.control = tree.getControl();
		this.refreshTask = new DelayedTreeRefreshTask(this, 300, false, control, tree);
	}

	public static void install(@NotNull RepositoryTreeView tree, @NotNull FileStatusSource fileStates, @NotNull ClientContext repositories) {
		final ToolbarRefresher refresher = new ToolbarRefresher(tree);
		fileStates.addListener(refresher);
		repositories.addListener(refresher);
		// The listeners go with the tree's control, so a closed window is no longer refreshed.
		refresher.control.addDisposeListener(event -> {
			fileStates.removeListener(refresher);
			repositories.removeListener(refresher);
		});
	}

	@Override
	public void invoke() {
		// Changes may be reported from any thread; the task is started on the SWT thread.
		UiThread.asyncExecUnlessDisposed(refreshTask::start, control);
	}

	@Override
	public void onMapChanged(@NotNull Map<String, String> map) {
		invoke();
	}

	@Override
	public void onAdded(@NotNull RepositoryNode4 node) {
		invoke();
	}

	@Override
	public void onRemoved(@NotNull RepositoryNode4 node) {
		invoke();
	}

	@Override
	public void onSetsChanged(@NotNull Set<? extends Repository> first, @NotNull Set<? extends Repository> second, @NotNull Set<? extends Repository> third) {
		invoke();
	}

	@Override
	public void onRepositoryChanged(@NotNull Repository repository, boolean flag) {
		invoke();
	}
}
