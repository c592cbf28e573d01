/*
 * Opens the add-remote dialog and queues the add once the dialog is confirmed. The entered name
 * and URL are kept in the package-visible pending fields until AddRemoteOperation clears them
 * after a successful add. Because of this, reopening the dialog after a failure shows the previous
 * input again.
 */
package norterex;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class RemoteAddHandler implements RemotePusher {

	private final ViewActionContext context;
	private final HostingProviders hostingProviders;
	private final RangeLookup host;
	private final TaskContext settings;

	String pendingName;
	String pendingUrl;

	public RemoteAddHandler(@NotNull ViewActionContext context, @NotNull HostingProviders hostingProviders, @NotNull TaskContext settings, @NotNull RangeLookup host) {
		this.context = context;
		this.hostingProviders = hostingProviders;
		this.settings = settings;
		this.host = host;
	}

	@Override
	public void addRemote(@NotNull GitRepoSnapshot repo) {
		// Collects the names of both Git remotes and work-tree remote entries, so the dialog
		// receives every name already in use.
		final Set usedRemoteNames = new HashSet();
		for (RemoteRef remoteTrackedBranch : repo.getState().getRemotes()) {
			usedRemoteNames.add(remoteTrackedBranch.getName());
		}
		for (SvnRemoteEntry remoteBranchNode : repo.getState().getWorkTrees()) {
			usedRemoteNames.add(remoteBranchNode.getRemoteName());
		}

		String name = pendingName;
		// "origin" is suggested only when no name is pending and the repository has no remotes at
		// all. Otherwise the pending name is passed, and it may be null.
		if ((name == null) && usedRemoteNames.isEmpty()) {
			name = "origin";
		}

		final AddRemoteDialog dialog = new AddRemoteDialog(name, pendingUrl, usedRemoteNames, repo.getDirectory(), hostingProviders, host, settings, context.getDialogParent());
		dialog.show(new RemoteAddAction(this, repo, dialog));
	}

	final void addRemote(GitRepoSnapshot repo, String remoteName, String pendingUrl, boolean verifyConnection) {
		// These are stored before the task is queued so that AddRemoteOperation can show the URL
		// and add the remote under this name.
		this.pendingName = remoteName;
		this.pendingUrl = pendingUrl;
		RemoteLocation pendingTarget = RemoteLocation.parse(this.pendingUrl);
		context.getTaskQueue().execute(new AddRemoteOperation(this, repo, verifyConnection, pendingTarget), new BaseOutputSource(RemoteTexts.addName()));
	}
}
