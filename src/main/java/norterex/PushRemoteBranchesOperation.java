/*
 * Pushes every remote-tracking branch of the source remote to the matching branch of the target
 * remote in a single Git push. It then reports the result and updates pull-request state for the
 * target.
 */
package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class PushRemoteBranchesOperation extends SingleRepositoryTask {

	private final NamedItem source;
	private final NamedItem target;
	private final boolean forcePush;
	private final boolean removeStale;
	private final DialogParent dialogParent;

	PushRemoteBranchesOperation(NamedItem source, NamedItem target, boolean forcePush, boolean removeStale, @NotNull RepositoryRoot repository, @NotNull DialogParent progressMonitor) {
		super(repository);
		this.source = source;
		this.target = target;
		this.forcePush = forcePush;
		this.removeStale = removeStale;
		this.dialogParent = progressMonitor;
	}

	@Override
	@Nullable
	protected EdtResult executeOn(@NotNull Changeset event, @NotNull ClientEnvironment environment, @NotNull OutputLineSink actionContext, @NotNull PathChangeListener changeListener, @NotNull ProgressMonitor monitor, @NotNull CancelToken cancelToken) throws NorteRexException {
		final CgRefSpec refSpec = CgRefSpec.of("refs/remotes/" + source.getDescription() + "/*", "refs/heads/*", false);
		final CommandListener options = actionContext.getOutputMode();

		// PushHelper derives the verify flag from the environment and the dialog parent, and the
		// flag is passed straight into the push.
		final Boolean verifyTocConnection = PushHelper.getVerifyFlag(environment, dialogParent);
		PushHelper.reportResult(environment.getGitPushCommand().push(target, Collections.singletonList(refSpec), forcePush, removeStale, false, verifyTocConnection, options, monitor), actionContext, true);

		final PullRequestService pullRequestService = new PullRequestService(environment);
		// This runs only after the push call returns and its result has been reported.
		pullRequestService.updateForPush(target, options);

		return null;
	}

}
