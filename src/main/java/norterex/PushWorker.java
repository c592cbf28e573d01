package norterex;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Pushes one repository to a remote with the given ref mapping, in that repository's environment:
 * the push of the push task, and the push that follows a commit.
 */
public class PushWorker {

	private final RemoteEntry2 remote;
	private final PushRefMapping refs;
	private final boolean tags;
	private final DialogParent parent;
	private boolean force;
	@Nullable
	private JiraPushSupport owner;

	public PushWorker(@NotNull RemoteEntry2 remote, @NotNull PushRefMapping refs, boolean tags, @NotNull DialogParent parent) {
		this.remote = remote;
		this.refs = refs;
		this.tags = tags;
		this.parent = parent;
	}

	public void setForce(boolean force) {
		this.force = force;
	}

	/**
	 * The Jira support that resolves the issues of the pushed branches; null for none.
	 */
	public void setOwner(@Nullable JiraPushSupport owner) {
		this.owner = owner;
	}

	public void run(@NotNull ClientEnvironment env, @NotNull OutputLineSink output, @NotNull ProgressMonitor progress, @NotNull CancelToken cancelToken) throws NorteRexException {
		final GitRepositoryHandle gitRepo = env.getGitRepo();
		if (remote.isActive()) {
			// An SVN remote: the pushed branches' commits are committed to the SVN repository (all mapped branches without a mapping).
			env.getSvnCommand().commitChanges(remote.getTarget().getRepository(), refs.getRemoteRefs(), null, false, output.getOutputMode(), progress, cancelToken);
			return;
		}
		final RemoteInfo remoteInfo = RemoteInfo.fromHandle(gitRepo, env.getCredentialsProvider());
		final List<CgRefSpec> specs = refs.resolveSpecs(remoteInfo);
		final RemoteRef remoteRef = remote.getSettings();
		final CommandListener listener = output.getOutputMode();

		final PushResult result = env.getGitPushCommand().push(remoteRef, specs, force, false, tags, PushHelper.getVerifyFlag(env, parent), listener, progress);
		PushHelper.reportResult(result, output, true);

		if (refs.getConfigureTracking()) {
			// Each pushed local branch tracks the remote branch it was pushed to.
			final Set rejected = result.getRefNames();
			for (CgRefSpec spec : specs) {
				final Pathed src = spec.getSourceRef();
				final Pathed dest = spec.getDestinationRef();
				if (src instanceof BranchName && ((BranchName) src).isBranch() && dest instanceof BranchName && !rejected.contains(src)) {
					RemoteInfo.setUpstream((BranchName) src, BranchName.remoteBranch(remote.getName(), ((BranchName) dest).getTitle()), listener, env);
				}
			}
		}

		new PullRequestService(env).updateForPush(remoteRef, listener);
		if (owner != null) {
			owner.resolveBranchIssues(gitRepo, result.getRefUpdates().keySet());
		}
	}
}
