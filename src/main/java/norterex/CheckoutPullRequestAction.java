package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates a local branch for a pull request and merges the pull request into it.
 */
public final class CheckoutPullRequestAction extends SingleRepositoryTask {

	private final CommitAnchor		anchor;
	private final LabelSet		pullRequestInfo;

	/**
	 * Create operation.
	 * 
	 * @param hostedRepo anchor of the pull request
	 * @param owner repository to operate on
	 * @param pullRequestInfo description of pull requests
	 */
	public CheckoutPullRequestAction(@NotNull CommitAnchor hostedRepo, @NotNull GitRepoSnapshot owner, @NotNull LabelSet pullRequestInfo) {
		super(owner);
		anchor = hostedRepo;
		this.pullRequestInfo = pullRequestInfo;
	}

	@Nullable
	@Override
	protected EdtResult executeOn(@NotNull Changeset event, @NotNull ClientEnvironment environment, @NotNull OutputLineSink refresher,
			@NotNull PathChangeListener target, @NotNull ProgressMonitor monitor, @NotNull CancelToken token) throws NorteRexException {

		final GitRepositoryHandle repo = environment.getGitRepo();
		final RemoteInfo location = RemoteInfo.fromHandle(repo, environment.getCredentialsProvider());

		final BranchName remoteBranch = RepositoryHostingInfo.findMatchingRef(anchor.getCommitRef(), location);
		// Without a remote branch there is no start point for the local branch, so nothing is
		// created.
		if (remoteBranch == null) {
			throw new NorteRexException("Could not determine remote ref for " + pullRequestInfo.getSecond() + " anchor "
					+ anchor.getCommitRef() + " from " + anchor.getRemote() + ".");
		}

		// The local branch name is derived from the pull request key, "pulls/" followed by the key.
		final BranchName localBranch = BranchName.branch("pulls/" + PullRequestRef.buildKey(anchor.getAnchorTarget()));
		// Failing here, before anything is fetched, keeps an existing branch of that name from
		// being overwritten.
		if (repo.resolve(localBranch) != null) {
			throw new NorteRexException("Local branch '" + localBranch.getTitle() + "' already exists.",
					"To merge the " + pullRequestInfo.getSecond() + ", get rid of the local branch "
							+ "(at least temporarily).");
		}

		// The fetch must happen before the branch is created, so the remote branch value read
		// below is current.
		final TextSource2 target2 = CommitMergeTask.fetchAndMerge(anchor, environment, refresher, pullRequestInfo, monitor);

		final CommandListener options = refresher.getOutputMode();

		// create local branch for the merge
		environment.getRefUpdateCommand().update(localBranch, repo.resolve(remoteBranch), null, options);

		// The new branch is pushed before the merge, so the remote gets the base state rather than
		// the merged result.
		environment.getGitCheckoutCommand().checkout(localBranch, null, false, false, false, options, monitor);

		// bring pull request's result into local branch
		environment.getGitMergeCommand().merge(new LabeledValue(target2), true, false, true, false,
				anchor.getDescription(), options);

		// Refs changed, so listeners are notified; the null result means no further result is
		// reported.
		target.notifyChanged(event, DepthLevel.EMPTY, true);
		return null;
	}
}
