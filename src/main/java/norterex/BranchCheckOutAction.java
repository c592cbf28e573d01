/*
 * Offers to check out the branch named by the first non-HEAD reference on a single selected
 * commit, and names itself after that reference. A local branch reference is checked out at once
 * through a queued CheckOutTask. Any other reference has its matching local branch compared with
 * it by a queued runner, whose CheckOutDecision may ask the user before calling performCheckOut.
 * findRemoteBranch feeds the title, the applicability checks and the run, so all three agree.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BranchCheckOutAction extends AbstractRepoTask {

	final StashSettingsProvider listener;
	final BranchCallback callback;

	public BranchCheckOutAction(@NotNull StashViewModel request, @NotNull StashSettingsProvider listener, @NotNull BranchCallback callback,
	                            @NotNull ViewActionContext context) {
		super(request, context);
		this.listener = listener;
		this.callback = callback;
		register();
	}

	/**
	 * Ignores text updates; the text is set in {@link #contextChanged()}.
	 */
	@Override
	public void setName(String msg) {
	}

	@Override
	public void contextChanged() {
		// When no reference is found, the earlier name is kept, because this class's setName
		// ignores its argument and only super.setName changes it.
		super.contextChanged();
		BranchName remoteBranch = findRemoteBranch(getContext());
		if (remoteBranch == null) {
			return;
		}
		super.setName("Check Out '" + remoteBranch.getTitle() + "'");
	}

	@Override
	protected boolean isApplicableTo(@NotNull StashViewModel ctx) {
		return findRemoteBranch(ctx) != null;
	}

	@Override
	protected boolean computeApplicable(@NotNull StashViewModel request) {
		BranchName remoteBranch = findRemoteBranch(request);
		if (remoteBranch == null) {
			return false;
		}
		return true;
	}

	@Override
	protected void performOn(@NotNull StashViewModel request) {
		RepoScanner2 repoScanner = Assertions.checkNotNull(request.getSingleSelection());
		final BranchName remoteBranch = Assertions.checkNotNull(findRemoteBranch(request));

		if (remoteBranch.isBranch()) {
			performCheckOut(remoteBranch, null, repoScanner);
		} else {
			context.getTaskQueue().setRunner((factory, monitor, cancelToken, dialogParent) -> {
				// The local branch takes the reference's bare name in the remote, so a reference
				// whose bare name is main yields local branch main.
				BranchName localBranch = BranchName.branch(remoteBranch.bareNameInRemote());

				GitRepositoryHandle gitRepo;
				// Both flags stay false when the local branch is missing or already points at the
				// remote commit, which leads to a plain checkout.
				boolean canFastForward = false;
				boolean diverged = false;
				try (ClientEnvironment environment = factory.createClientEnvironment(repoScanner)) {
					gitRepo = environment.getGitRepo();
					TextSource2 localId = gitRepo.resolve(localBranch);
					TextSource2 remoteId = gitRepo.resolve(remoteBranch);

					if (localId != null && !Objects.equals(localId, remoteId)) { // otherwise we cannot fast-forward
						canFastForward = CommitReachability2.isAncestor(remoteBranch, localBranch, gitRepo, cancelToken);
						if (!canFastForward) {
							// Reached only when the first ancestry test fails; diverged is set
							// only if the reverse test fails as well, so the two flags are never
							// both true.
							diverged = !CommitReachability2.isAncestor(localBranch, remoteBranch, gitRepo, cancelToken);
						}
					}
				}
				return new CheckOutDecision(this, diverged, localBranch, remoteBranch, repoScanner, canFastForward);
			});
		}
	}

	public String getLowerName() {
		return getName().toLowerCase();
	}

	@Nullable
	private BranchName findRemoteBranch(@NotNull StashViewModel ctx) {
		if (ctx.getSingleSelection() == null) {
			return null;
		}

		CommitEntry singleCommit = ctx.getExtraState().getSingleCommitEntry();
		if (singleCommit == null) {
			return null;
		}

		for (LabelInfo decoration : singleCommit.getRefs()) {
			NamedSource reference = decoration.getSource();
			if (reference != null && !reference.isHead()) {
				return reference.getSource();
			}
		}
		return null;
	}

	/**
	 * CheckOutTask receives expectedState as its third argument and the branch to check out as its
	 * fourth; a non-null expectedState makes the task first move that branch to expectedState's
	 * commit.
	 */
	final void performCheckOut(final @NotNull BranchName remoteBranch, @Nullable BranchName expectedState, final @NotNull RepoScanner2 repoScanner) {
		context.getTaskQueue().execute(new CheckOutTask(this, repoScanner, expectedState, remoteBranch), new BaseOutputSource("Check Out"));
	}

}
