/*
 * Implements GitFlowCallbacks by forwarding callbacks to commands or helpers taken from the
 * wrapped ClientEnvironment. That environment is handed to RepositoryDelegate and also kept here,
 * and no other state is held. Most callbacks make a single call and pass their arguments through.
 * finishFeatureBranch brackets a checkout with a submodule update. runOperationOnBranch wraps the
 * operation in a CancellableOperation and executes it. What each callback actually does is set by
 * the command it calls, which does not always match its name.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RepositoryOperations extends RepositoryDelegate implements GitFlowCallbacks {

	private final ClientEnvironment repository;

	public RepositoryOperations(ClientEnvironment repository) {
		super(repository);
		this.repository = repository;
	}

	@Override
	public GitConfigReader getSettings() {
		// The settings come from the environment's credentials provider.
		return repository.getCredentialsProvider();
	}

	@Override
	public boolean isWorkingTreeClean() {
		return repository.getGitStatusCommand().isWorkingTreeClean(true, false);
	}

	@Override
	public boolean isIndexClean() {
		// isIndexClean uses the index check, while isKeepBranchEnabled below uses the work-tree
		// check with the same submodule mode.
		return repository.getGitStatusCommand().isIndexClean(SubmoduleIgnoreMode.DIRTY);
	}

	@Override
	public boolean isKeepBranchEnabled() {
		return repository.getGitStatusCommand().isWorkTreeClean(SubmoduleIgnoreMode.DIRTY);
	}

	@Override
	public void executeOperation(@NotNull Describable2 info, @NotNull CommandListener handler, @NotNull ProgressMonitor progress) {
		// Fetches all tags through the remote fetcher, passing info, handler and progress through
		// unchanged.
		repository.getRemoteFetcher().fetchAllTags(info, handler, progress);
	}

	@Override
	public void finishFeatureBranch(@NotNull Pathed branch, @Nullable String base, boolean recurse, boolean keep, @NotNull PathChangeListener eventListener, @NotNull CommandListener handler,
			ProgressMonitor progress) throws NorteRexException {
		// The tracker is built before the checkout and passed to the submodule update that follows
		// it, so the two calls must stay in this order.
		SubmoduleUpdater tracker = SubmoduleUpdater.create(repository.getRepository(), false, null, ClientEnvironmentCache.forEnvironment(repository), null);

		repository.getGitCheckoutCommand().checkout(branch, base, recurse, false, keep, handler, progress);

		// The update always runs with recursion on and with CancelToken.NEVER.
		SubmoduleUpdater.updateSubmodulesFor(tracker, null, true, SubmoduleRecursionMode.on, handler, eventListener, progress, CancelToken.NEVER);
	}

	@Override
	public void startBranch(@NotNull String branch, @Nullable PersonInfo head, @NotNull CommandListener handler, ProgressMonitor progress) {
		// Runs through the commit command, with branch as its first argument, head as the person
		// info and fixed boolean flags.
		repository.getGitCommitCommand().commit(branch, false, false, true, false, false, head, handler, progress);
	}

	@Override
	public void finishBranch(@NotNull Pathed branch, boolean forceMessage, boolean noFastForward, boolean squash, @Nullable String message, @NotNull CommandListener handler) throws NorteRexException {
		// The fourth merge flag is fixed to true. forceMessage, noFastForward, squash and message
		// pass through.
		repository.getGitMergeCommand().merge(branch, forceMessage, noFastForward, true, squash, message, handler);
	}

	@Override
	public void deleteBranch(@NotNull Pathed branch, @NotNull CommandListener handler) throws NorteRexException {
		// Converts the Pathed to a BranchName by its path before deleting.
		repository.getDeleteBranchCommand().deleteBranch(BranchName.of(branch.getPath()), handler);
	}

	@Override
	public void mergeBranches(@Nullable Pathed target, @NotNull Pathed source, @NotNull CommandListener handler, @NotNull ProgressMonitor progressMonitor, @NotNull CancelToken cancelToken) throws NorteRexException {
		// Carried out by the rebase command, with target as the first argument and source as the
		// third.
		repository.getGitRebaseCommand().rebase(target, null, source, false, handler, true, progressMonitor);
	}

	@Override
	public void checkoutBranch(@NotNull BranchName local, @Nullable Pathed remote, boolean keep, @NotNull CommandListener handler) {
		// Creates local from remote, which may be null, through the create-branch command.
		repository.getCreateBranchCommand().createBranch(local, remote, keep, handler);
	}

	@Override
	public void updateBranch(@NotNull BranchName branch, @NotNull CommandListener handler) throws NorteRexException {
		// Removal goes through BranchRemovalHelper for this environment.
		BranchRemovalHelper.forRepository(repository).removeBranch(branch, handler);
	}

	@Override
	public void publishBranch(@NotNull String branch, @NotNull Pathed remote, boolean track, @Nullable String remoteBranch, @NotNull CommandListener handler) throws NorteRexException {
		// Runs through the tag-create command, with the fourth flag fixed to false.
		repository.getTagCreateCommand().create(branch, remote, track, false, remoteBranch, handler);
	}

	@Override
	public void renameBranch(@NotNull BranchName oldName, @NotNull BranchName newName, @NotNull CommandListener handler) throws NorteRexException {
		// Passes both names to RemoteInfo.setUpstream together with this environment.
		RemoteInfo.setUpstream(oldName, newName, handler, repository);
	}

	@Override
	public void tagBranch(@NotNull BranchName branch, @NotNull TextSource2 alias, @Nullable String message, @NotNull CommandListener handler) {
		repository.getRefUpdateCommand().update(branch, alias, message, handler);
	}

	@Override
	public void rebaseBranch(@NotNull BranchName target, @NotNull BranchName branch, @Nullable String revision, @NotNull CommandListener handler) {
		// Uses the symbolic form of the ref update, unlike tagBranch above.
		repository.getRefUpdateCommand().updateSymbolic(target, branch, revision, handler);
	}

	@Override
	public void runOperationOnBranch(@NotNull GitFlowOperation operation, @NotNull String branch, boolean keep, @NotNull CommandListener handler, @NotNull ProgressMonitor progress, @NotNull StashSettingsProvider stashSettingsProvider, @NotNull DialogParent dialogs) throws NorteRexException {
		// allowStash is false here, which matches the assertion in
		// CancellableOperation.performOperation that no stash exists.
		CancellableOperation job = new CancellableOperation(this, branch, repository, handler, false, keep, ProgressMonitor.NO_OP, stashSettingsProvider, dialogs, operation);
		job.execute();
	}

	@Override
	public void initializeRepository(@NotNull PathChangeListener eventListener, @NotNull CommandListener handler) throws NorteRexException {
		// Updates submodules for the whole environment, with null for the first two arguments,
		// TextSink.DUMMY as the output sink and CancelToken.NEVER.
		SubmoduleUpdater.updateSubmodulesOf(null, null, repository, handler, eventListener, TextSink.DUMMY, CancelToken.NEVER);
	}
}
