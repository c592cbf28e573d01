/*
 * View action that edits the selected remote's properties. execute reads the remote's current URLs
 * and background fetch flag on the task queue's runner, and returns a callback that shows
 * RemotePropertiesDialog with them. On confirmation, EditRemoteCallback calls saveRemote, which
 * parses the entered text and queues a RemoteConfigTask.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RemotePropertiesAction extends RepositoryAction {
	private final ClientContext repoManager;

	public RemotePropertiesAction(@NotNull ViewActionContext context, @NotNull ClientContext repoManager) {
		super(context);

		this.repoManager = repoManager;
	}

	@Override
	public boolean canExecute(@NotNull RepoView d) {
		// Needs an open repository and a remote from findSelectedRemote, which also accepts a Git
		// remote from the branch tree.
		return d.getHead() != null && findSelectedRemote(d) != null;
	}

	@Override
	public boolean isVisible(@NotNull RepoView d) {
		// Visibility looks only at the branch selection, so the action can be visible while
		// canExecute is false.
		return d.getBranchSelection().selectHead(null, true, false) != null;
	}

	@Override
	public void execute(@NotNull RepoView d) {
		RemoteUrlEntry remote = findSelectedRemote(d);
		if (remote == null) {
			d.deselect("Select the remote to edit.");

			return;
		}
		// canExecute already required d.getHead() to be non-null.
		GitRepoSnapshot repository = Assertions.checkNotNull(d.getHead());
		String remoteName = remote.getName();

		this.context.getTaskQueue().setRunner((EnvironmentFactory f, ProgressMonitor monitor, CancelToken cancel, DialogParent parentShell) -> {
			RemoteLocation url;
			RemoteLocation pushUri;
			boolean backgroundFetch;

			try (ClientEnvironment env = f.createClientEnvironment(repository)) {
				GitRepositoryHandle gitRepo = env.getGitRepo();
				RemoteInfo info = RemoteInfo.fromHandle(gitRepo, env.getCredentialsProvider());
				RemoteRef remoteRef = info.findRemote(remote);
				// The selection has no matching Git remote. If it names an SVN work tree, an error
				// is raised; otherwise null is returned and no dialog callback is produced.
				if (remoteRef == null) {
					SvnRemoteEntry workTree = info.findWorkTree(remote.getDescription());
					if (workTree != null)
						throw new NorteRexException("Can't change properties of an SVN repository.)");

					return null;
				}
				url = remoteRef.getUrl();
				pushUri = remoteRef.getOwner();
				backgroundFetch = BackgroundFetch.isBackgroundFetchEnabled(remote, gitRepo.getConfig());

				// The returned callback runs after the environment is closed, so it uses only the
				// captured url, pushUri and backgroundFetch values.
				return ignored -> {
					RemotePropertiesDialog dialog = new RemotePropertiesDialog(url, pushUri, backgroundFetch, repository.getDirectory(), this.repoManager, this.context.getDialogParent());
					dialog.show(new EditRemoteCallback(this, remote, repository, remoteName, dialog));
				};
			}
		});
	}

	@Nullable
	private static RemoteUrlEntry findSelectedRemote(@NotNull RepoView d) {
		// The branch selection wins. The tree state's remote is used only when it is a Git entry.
		RemoteUrlEntry remote = d.getBranchSelection().selectHead(null, true, false);
		if (remote != null)
			return remote;

		RemoteUrlEntry otherRemote = d.getBranchTreeState().selectHead(true, true);

		return otherRemote != null && otherRemote.isGitEntry() ? otherRemote : null;
	}

	final void saveRemote(RemoteUrlEntry remote, GitRepoSnapshot repository, String remoteName, String urlText, @Nullable String pushUrlText, boolean verify, boolean keepSettings) {
		RemoteLocation url = RemoteLocation.parse(urlText);
		// A null pushUrlText keeps pushUri null. Empty text still travels on as pushUrlText, which
		// RemoteConfigTask treats as removing the push URL.
		RemoteLocation pushUri = pushUrlText != null ? RemoteLocation.parse(pushUrlText) : null;

		this.context.getTaskQueue().execute(new RemoteConfigTask(this, repository, verify, url, remoteName, pushUrlText, pushUri, remote, keepSettings), new BaseOutputSource("Remote Properties"));
	}
}
