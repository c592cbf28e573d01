package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Runs a server operation for a pull request and afterwards updates the local refs of its anchor.
 * 
 * Sub classes implement the server operation to trigger.
 */
public abstract class PullRequestOperation extends AbstractMultiRepositoryTask {

	private final PrItem		pullRequest;
	private final ServiceContext	session;
	private final BranchCallback	branchCallback;
	final StashSettingsProvider	stashSettings;
	final LabelSet					pullRequestInfo;

	protected abstract void runOperation(@NotNull PrItem status, @NotNull ServiceContext session, @NotNull GitRepoSnapshot repo, ClientEnvironment env, CancelToken token,
			@NotNull DialogParent parent) throws NorteRexException;

	protected PullRequestOperation(@NotNull PrItem status, @NotNull GitRepoSnapshot theRepo, @NotNull ChangeListener8 theOutput, @NotNull ServiceContext session,
			@NotNull BranchCallback executor, @NotNull LabelSet pullRequestInfo, @NotNull DialogParent parent) {
		super(theRepo, status.getRepository(), theOutput, parent);
		this.pullRequest = status;
		this.session = session;
		this.branchCallback = executor;
		this.stashSettings = session.getStashSettingsProvider();
		this.pullRequestInfo = pullRequestInfo;
	}

	@Override
	protected void runForRepository(@NotNull GitRepoSnapshot repo, @NotNull RepositoryIdentity id, @NotNull ClientEnvironment environment,
			@NotNull OutputLineSink refresher, @NotNull PathChangeListener output, @NotNull ObjectConsumer target, @NotNull ProgressMonitor monitor,
			@NotNull CancelToken token, @NotNull DialogParent parent) throws NorteRexException {

		// The anchor is read before the server operation runs, so the refs reported and refreshed
		// afterwards are those of the pull request as it was passed in.
		CommitAnchor anchor = pullRequest.getAnchor();

		final PullRequestBase anchoringRevision = pullRequest.getAnchor().getCommitRef();

		// The server operation runs first; the local refs are only updated if it returns without
		// throwing.
		runOperation(pullRequest, session, repo, environment, token, parent);

		// The refs of both sides of the pull request are handed to the target so they are refreshed,
		// even when no remote entry is found below.
		target.consume(anchor.getRemote().getRef());
		target.consume(anchoringRevision.getRef());

		final CommandListener options = refresher.getOutputMode();
		final BranchName branchRef = PullRequestRef.buildRef(anchor);
		environment.getRefUpdateCommand().delete(branchRef, options);

		final RemoteInfo location = RemoteInfo.fromHandle(environment.getGitRepo(), environment.getCredentialsProvider());
		// Without a matching remote entry there is nothing to fetch, and only the preparation of
		// the pull-request ref above takes effect.
		final RemoteRef remoteBranch = RepositoryHostingInfo.findMatchingRemote(anchor.getCommitRef(), location);
		if (remoteBranch != null) {
			FetchPullRequestOperation fetch = new FetchPullRequestOperation(this, anchoringRevision, remoteBranch, parent, options);
			// Submodules are updated recursively as part of the fetch.
			SubmoduleUpdater.updateWithHook(fetch, SubmoduleRecursionMode.on, environment, branchCallback, refresher, output, monitor, token);
		}
	}
}
