/*
 * Decides when the push action is shown and can run for a repository view, and schedules a
 * PushBranchOperation that calls back into pushSelection or pushToRemote. pushSelection builds a
 * fresh PushAction and pushes the selected branches, otherwise the selected tags, otherwise the
 * branch that HEAD links to. pushToRemote offers the other Git remotes in a dialog, and confirming
 * it queues the remote-to-remote push. A single RemoteAddHandler is created here and passed to
 * every PushAction, so its pending name and URL persist across pushes.
 */
package norterex;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PushBranchesAction extends RepositoryAction {

	private final ViewProvider viewProvider;
	private final TaskContext settings;
	private final RangeLookup host;
	private final RemoteAddHandler remoteAddHandler;

	public PushBranchesAction(@NotNull final ViewProvider viewProvider, @NotNull final ViewActionContext context, @NotNull final HostingProviders hostingProviders, @NotNull final TaskContext settings, RangeLookup host) {
		super(context);

		this.viewProvider = viewProvider;
		this.settings = settings;
		this.host = host;
		this.remoteAddHandler = new RemoteAddHandler(context, hostingProviders, settings, host);
	}

	@Override
	public boolean canExecute(@NotNull RepoView e) {
		final BranchSelectionState selection = e.getBranchSelection();
		// When both branches and tags are selected, the action can run only if firstTag returns a
		// tag. In every other case it needs the view to have a head.
		if (selection.hasBranches() && selection.hasTags()) {
			return selection.firstTag() != null;
		}
		return e.getHead() != null;
	}

	@Override
	public void execute(@NotNull RepoView e) {
		final BranchSelectionState selection = e.getBranchSelection();
		new PushBranchOperation(this, e.getExpandedPaths(), context, viewProvider, selection).schedule();
	}

	@Override
	public boolean isVisible(@NotNull RepoView e) {
		final BranchSelectionState selection = e.getBranchSelection();
		// With nothing selected, visibility depends only on whether the status item's path kind is
		// pushable.
		if (selection.hasBranches() || selection.hasTags() || (selection.firstHead() != null)) {
			return canExecute(e);
		}
		final RepoItem repoItem = e.getStatus().getItem();
		return (repoItem != null) && repoItem.getPath().getKind().isPushable();
	}

	@NotNull
	public final PushAction createPusher() {
		return new PushAction(viewProvider.getConfigAccess(), viewProvider.getEnvironment(), host, context, settings, remoteAddHandler, viewProvider.getOwner());
	}

	void pushSelection(@NotNull GitRepoSnapshot repository, @NotNull BranchSelectionState selection) {
		final PushAction pusher = createPusher();
		final TreeContext treeContext = viewProvider.createTreeContext(repository);

		// Branches take precedence over tags: when both are selected, only the branches are
		// pushed.
		if (selection.hasBranches()) {
			pusher.pushRepository(repository, RefItem.toBranches(selection.getBranches()), false, treeContext);
		} else if (selection.hasTags()) {
			pusher.pushRepository(repository, RefItem.toBranches(selection.getTags()), false, treeContext);
		} else {
			final DialogParent progressMonitor = this.context.getDialogParent();
			BranchName headBranch = repository.getLink();
			// When HEAD is detached (no linked branch), the push stops with a warning and no
			// PushAction call is made.
			if (headBranch == null) {
				Dialogs.showWarningAsync(PushTexts.pushActionName(), "HEAD does not point to a branch.", "You have to create a branch for the current commit first.", false, progressMonitor);
				return;
			}
			pusher.pushRepository(repository, Collections.singletonList(headBranch), false, treeContext);
		}
	}

	void pushToRemote(@NotNull GitRepoSnapshot repo, @NotNull RemoteUrlEntry selectedRemote) {
		final DialogParent progressMonitor = context.getDialogParent();
		final List urlEntries = RemoteUrlUtil.listUrls(repo.getState(), false);

		Iterator iterator = urlEntries.iterator();
		// Removes non-Git entries and the selected remote itself, leaving only the candidate
		// targets. For example, with remotes origin, upstream and one non-Git entry, and origin
		// selected, only upstream remains.
		while (iterator.hasNext()) {
			RemoteUrlEntry entry = (RemoteUrlEntry)iterator.next();
			if (!entry.isGitEntry() || entry.getName().equals(selectedRemote.getName())) {
				iterator.remove();
			}
		}

		if (urlEntries.isEmpty()) {
			Dialogs.showWarningAsync(PushTexts.pushToLabel(), "No more Git remote found.", "There is no other Git-remote to which branches of the selected remote could be pushed.", false, progressMonitor);
			return;
		}

		// The force-push option is offered only when the configuration allows modifying pushed
		// history.
		final PushToRemoteDialog dialog = new PushToRemoteDialog(selectedRemote.toRemote(), urlEntries, viewProvider.getConfigAccess().isAllowModificationOfPushedHistory(), context.getDialogParent());
		dialog.show(new PushRemoteAction(this, dialog, selectedRemote, repo, progressMonitor));
	}
}
