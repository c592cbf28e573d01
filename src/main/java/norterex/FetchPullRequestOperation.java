package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Updates the local refs of a pull request's anchor, either by a fetch-merge or by moving the tracking branches.
 */
class FetchPullRequestOperation extends CancellableStep {

	final PullRequestBase			anchoringRevision;
	final RemoteRef	remoteBranch;
	final DialogParent	parent;
	final CommandListener	branchOptions;
	final PullRequestOperation operation;

	FetchPullRequestOperation(PullRequestOperation fetchProp, PullRequestBase anchoringRevision, RemoteRef remoteBranch, DialogParent parent, CommandListener branchOptions) {
		super();
		operation = fetchProp;
		this.anchoringRevision = anchoringRevision;
		this.remoteBranch = remoteBranch;
		this.parent = parent;
		this.branchOptions = branchOptions;
	}

	@Override
	public boolean process(@NotNull ClientEnvironment environment, @NotNull OutputLineSink refresher, @NotNull PathChangeListener output,
			@NotNull ProgressMonitor monitor, @NotNull CancelToken token) throws NorteRexException {

		final BranchName revisionName = anchoringRevision.getRef();

		final BranchName fetchRef = anchoringRevision.getFetchRef();
		// Without a fetch-ref the anchor cannot be fetched, so the operation stops before any ref
		// is touched.
		if (fetchRef == null) {
			throw new NorteRexException("No fetch-ref for " + operation.pullRequestInfo.getSecond() + " anchor " + anchoringRevision + "");
		}
		// This is the remote-tracking ref of the anchor under the remote, which both the
		// fetch-head check and the tracking-branch scan compare against.
		final BranchName ref = BranchName.remoteBranch(remoteBranch.getDescription(), revisionName.getTitle());

		final GitRepositoryHandle repo = environment.getGitRepo();
		final BranchName fetchHead = repo.getHeadRef();
		if (fetchHead != null) {
			final BranchName upstream = RemoteInfo.upstreamOf(fetchHead, environment);
			// A fetch head tracking exactly this remote ref is fetched and merged directly, and
			// the tracking-branch path below is skipped.
			if ((upstream != null) && upstream.isRemoteTracking(false) && upstream.equals(ref)) {
				PullPlanner fetchMerge = PullPlanner.create(remoteBranch, environment, null, operation.stashSettings);
				environment.getRemoteFetcher().fetchRef(remoteBranch, fetchRef, refresher.getOutputMode(), monitor);
				fetchMerge.run(environment, refresher, parent, token);
				return false;
			}
		}

		// collect the local branches tracking the ref that point to the same commit as their upstream
		final List<BranchName> rebuilds = new ArrayList<>();
		// The tracking branches are collected before fetching, because afterwards the remote ref
		// has moved and no branch would still match it.
		final List<BranchName> branches = BranchRefs2.listBranches(repo);
		for (final BranchName b : branches) {
			final BranchName upstream = RemoteInfo.upstreamOf(b, environment);
			// Only branches that are level with their upstream are moved, so local branches with
			// their own commits are left alone.
			if ((upstream != null) && Objects.equals(upstream, ref)
					&& Objects.equals(repo.resolve(b), repo.resolve(upstream))) {
				rebuilds.add(b);
			}
		}

		environment.getRemoteFetcher().fetchRef(remoteBranch, revisionName, refresher.getOutputMode(), monitor);

		// The ref is read again after the fetch, so this holds the new value that the collected
		// branches are moved to.
		final TextSource2 fetchedHead = repo.resolve(ref);
		for (final BranchName b : rebuilds) {
			environment.getRefUpdateCommand().update(b, fetchedHead, null, branchOptions);
		}

		return false;
	}
}
