/*
 * Prepares a local pull request integration in two phases. executeAction installs a runner on the
 * task queue that works inside one ClientEnvironment: it picks a review remote, validates the
 * source and target branches in planIntegration, resolves the merge strategy and rebasability, and
 * returns an IntegrationAction. That action shows the dialog, and on confirm IntegrationRunner
 * runs the planned IntegrationStep and then merges. Declining any question asked during planning
 * throws OperationCancelledException, while an inconsistent branch state throws NorteRexException
 * with a short and a long message.
 */
package norterex;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Integrates a Pull Request locally.
 */
final class PullRequestIntegrator extends UiAction {

    @NotNull
    final RepoHandle pullRequest;
    @NotNull
    final GitRepoSnapshot repository;
    @NotNull
    final ViewActionContext context;
    @NotNull
    final ReviewContext host;
    @NotNull
    final ValueHolder2 parent;
    @NotNull
    final PageSource logger;

    public PullRequestIntegrator(
        @NotNull RepoHandle pullRequest,
        @NotNull GitRepoSnapshot repository,
        @NotNull ViewActionContext context,
        @NotNull ReviewContext host,
        @NotNull ValueHolder2 parent,
        @NotNull PageSource logger
    ) {
        super();
        this.pullRequest = pullRequest;
        this.repository = repository;
        this.context = context;
        this.host = host;
        this.parent = parent;
        this.logger = logger;
        setName(DialogStrings.appendEllipsis("Integrate"));
    }

    @Override
    protected void executeAction() {
        // The queue supplies the factory, monitor, cancel token and dialog parent. The
        // IntegrationAction returned here is what later shows the dialog through runInEdt.
        context.getTaskQueue().setRunner((factory, monitor, cancel, parent) -> {

            BranchName targetBranch = pullRequest.getTargetBranch();
            // The steps receive their environment as a run argument rather than capturing this
            // one, which is closed when the try block ends.
            try (ClientEnvironment environment = factory.createClientEnvironment(this.repository)) {

                // getExcluded on the returned set is the pool of review remotes used by
                // selectReviewRemote and for hasReviewRemotes.
                ReachableSet reachable = new ReviewDatabase(environment).requireDatabase();
                Describable2 remote = selectReviewRemote(
                    pullRequest.getSourceBranch(), targetBranch, reachable, environment.getGitRepo(), parent);

                BlockSplit<BranchName, IntegrationStep> split =
                    planIntegration(pullRequest.getSourceBranch(), targetBranch, remote, environment, cancel, parent);

                // The integration source can be the remote source branch instead of the pull
                // request's own source branch. Strategy and rebasability are therefore computed
                // for it.
                BranchName integrationSource = split.getFirst();
                IntegrationStep integrator = split.getSecond();

                MergeType strategy = NorteRexConfig
                    .open(this.repository.getDirectory(), environment.getGitCommand().getFs())
                    .resolveRebaseMode(integrationSource, targetBranch);

                String squashMessage = RebaseActions.checkRebasable(integrationSource, targetBranch, environment, null, cancel);
                // True when the same getExcluded set that selectReviewRemote chose from is
                // non-empty.
                boolean hasReviewRemotes = reachable.getExcluded().size() > 0;

                return new IntegrationAction(
                    this, hasReviewRemotes, squashMessage, strategy, integrator, integrationSource, targetBranch, remote);
            }
        });
    }

    /**
     * Checks the branch state and returns the branch to integrate from, paired with the step that
     * prepares the target. Without a review remote, both local branches must exist and the step
     * only checks out the target. With a remote, the remote branches must resolve and the local
     * source must not track a different upstream. The local target is then either created from the
     * remote target or checked out and optionally fast-forwarded, each after asking the user.
     */
    @NotNull
    private BlockSplit<BranchName, IntegrationStep> planIntegration(
        @NotNull BranchName sourceBranch,
        @NotNull BranchName targetBranch,
        @Nullable Describable2 reviewRemote,
        @NotNull ClientEnvironment environment,
        @NotNull CancelToken cancel,
        @NotNull DialogParent parent
    ) throws NorteRexException {

        GitRepositoryHandle gitRepo = environment.getGitRepo();

        if (reviewRemote == null) {

            if (gitRepo.resolve(sourceBranch) == null) {
                throw new NorteRexException(
                    "Source branch '" + sourceBranch.getTitle() + "' does not exist.",
                    "The Pull Request refers to an invalid source branch."
                );
            }

            if (gitRepo.resolve(targetBranch) == null) {
                throw new NorteRexException(
                    "Target branch '" + targetBranch.getTitle() + "' does not exist.",
                    "The Pull Request refers to an invalid target branch."
                );
            }

            // The lambda uses its own env argument, not the planning environment.
            return new BlockSplit<>(sourceBranch, (options, env, c) -> checkout(targetBranch, options, env));
        }

        BranchName upstreamSource =
            BranchName.remoteBranch(reviewRemote.getDescription(), sourceBranch.getTitle());

        {
            // A local source with no upstream is accepted; only a different upstream is rejected.
            BranchName upstream = RemoteInfo.upstreamOf(sourceBranch, environment);
            if (upstream != null && !Objects.equals(upstream, upstreamSource)) {
                throw new NorteRexException(
                    "Local source branch '" + sourceBranch.getTitle() + "' does not track '" + upstreamSource.getTitle() + "'.",
                    "The local branch '" + sourceBranch.getTitle() + "' must be tracking '" +
                        upstreamSource.getTitle() + "' in order to integrate the Pull Request."
                );
            }
        }

        if (gitRepo.resolve(upstreamSource) == null) {
            throw new NorteRexException(
                "Remote source branch '" + upstreamSource.getTitle() + "' does not exist.",
                "Try to fetch from remote '" + reviewRemote.getDescription() + "' before. " +
                    "If the branch still won't show up, the Pull Request might be obsolete."
            );
        }

        BranchName integrationSource;

        // An existing local source must pass isAncestor against the remote source and is then
        // integrated. Otherwise the remote source branch itself becomes the integration source.
        if (gitRepo.resolve(sourceBranch) != null) {
            if (!CommitReachability2.isAncestor(sourceBranch, upstreamSource, gitRepo, cancel)) {
                throw new NorteRexException(
                    "Local and remote source branches have diverged.",
                    "Your local source branch '" + sourceBranch.getTitle() +
                        "' has diverged from remote source branch '" + upstreamSource.getTitle() + "'.\n\n" +

                        "Most likely you will want to integrate the changes from the remote " +
                        "branch. However to be sure, go to the Log, check the content of both " +
                        "branches and fix your local branch '" + sourceBranch.getTitle() + "' to be an " +
                        "ancestor of the remote branch '" + upstreamSource.getTitle() + "'."
                );
            }

            integrationSource = sourceBranch;
        } else {
            integrationSource = upstreamSource;
        }

        BranchName upstreamTarget =
            BranchName.remoteBranch(reviewRemote.getDescription(), targetBranch.getTitle());

        TextSource2 upstreamTargetCommit = gitRepo.resolve(upstreamTarget);
        if (upstreamTargetCommit == null) {
            throw new NorteRexException(
                "Remote target branch '" + upstreamTarget.getTitle() + "' does not exist.",
                "Try to fetch from remote '" + reviewRemote.getDescription() + "' before. " +
                    "If the branch still won't show up, the Pull Request might be obsolete."
            );
        }

        TextSource2 targetCommit = pullRequest.getTargetCommit();

        // The warning appears only when both isAncestor checks, for the remote target commit and
        // for the local target branch, fail against the pull request's target commit.
        if (!CommitReachability2.isAncestor(new LabeledValue(upstreamTargetCommit), new LabeledValue(targetCommit), gitRepo, cancel) &&
            !CommitReachability2.isAncestor(targetBranch, new LabeledValue(targetCommit), gitRepo, cancel)
        ) {

            if (!Dialogs.confirm(
                ReviewLabels.getIntegratePullRequestLabel(),
                "Do you want to integrate with possibly outdated information?",
                "The Pull Request has been created for target commit '" + ShortSha.shortenSource(targetCommit) + "', " +
                    "however this commit is not reachable from '" + upstreamTarget.getTitle() + "'.\n\n" +
                    "This may have different reasons:\n" +
                    "\n- branch '" + upstreamTarget.getTitle() + "' is not up-to-date: " +
                        "try to fetch again before integrating the Pull Request" +
                    "\n\n- branch '" + upstreamTarget.getTitle() + "' has been rebased or reset since the pull request had been created: " +
                        "this may result in (unexpected) conflicts when trying to integrate; " +
                        "maybe the Pull Request is obsolete already (but maybe it's fine as well)",
                "Integrate", false, parent
            )) {
                throw new OperationCancelledException();
            }
        }

        // A missing local target is created from the remote target after confirmation. The
        // divergence and fast-forward checks below are skipped in that case.
        if (gitRepo.resolve(targetBranch) == null) {
            if (!Dialogs.confirm(
                ReviewLabels.getIntegratePullRequestLabel(),
                "Do you want to create branch '" + targetBranch.getTitle() + "'?",
                "To integrate the Pull Request, it's necessary to create target branch '" + targetBranch.getTitle() + "' " +
                    "from '" + upstreamTarget.getTitle() + "'.",
                "Create Branch", false, parent
            )) {
                throw new OperationCancelledException();
            }

            return new BlockSplit<>(integrationSource, new CreateTargetBranchStep(this, upstreamTarget, targetBranch));
        }

        // Stays false when the local target already passes isAncestor against the remote target,
        // or when the user keeps the branch as is.
        boolean fastForward = false;

        if (!CommitReachability2.isAncestor(targetBranch, upstreamTarget, gitRepo, cancel)) {
            // Reached when the first check failed. If the reverse check also fails, the two
            // targets have diverged and integration stops.
            if (!CommitReachability2.isAncestor(upstreamTarget, targetBranch, gitRepo, cancel)) {
                throw new NorteRexException(
                    "Local target branch '" + targetBranch.getTitle() + "' has diverged from remote target branch '" + upstreamTarget.getTitle() + "'.",
                    "To integrate the Pull Request you have to first make sure that the local branch '" +
                        targetBranch.getTitle() + "' is ahead of '" + upstreamTarget.getTitle() + "', " +
                        "either by merging, rebasing or resetting."
                );
            }

            int answer = Dialogs.showOptions(
                ReviewLabels.getIntegratePullRequestLabel(),
                "Do you want to fast-forward branch '" + targetBranch.getTitle() + "' to '" +
                    upstreamTarget.getTitle() + "'?",
                "The Pull Request refers to the remote target '" + upstreamTarget.getTitle() + "'. " +
                    "It's recommended to fast-forward merge your local '" + targetBranch.getTitle() + "' branch, " +
                    "so the integrated result is what the Pull Request's author has intended.",
                "Fast-forward Merge", "Keep as is", true, true, parent);

            // -1 cancels the whole integration. Only answer 8 turns on fast-forward; any other
            // answer keeps the local target unchanged.
            if (answer == -1) {
                throw new OperationCancelledException();
            }

            if (answer == 8) {
                fastForward = true;
            }

        }

        return new BlockSplit<>(integrationSource, new FastForwardIntegrationStep(this, targetBranch, fastForward, upstreamTarget));
    }

    /**
     * Shared by the no-remote step and FastForwardIntegrationStep. It skips the checkout when
     * branch equals the current head ref. Otherwise it checks the branch out with null as the
     * second argument, where CreateTargetBranchStep passes a branch title.
     */
    static void checkout(
        @NotNull BranchName branch,
        @NotNull CommandListener options,
        @NotNull ClientEnvironment environment
    ) throws NorteRexException {

        if (Objects.equals(branch, environment.getGitRepo().getHeadRef())) {
            return; // is already current branch
        }

        environment.getGitCheckoutCommand().checkout(branch, null, false, false, false, options, ProgressMonitor.NO_OP);
    }

    /**
     * Returns null for an empty remote set and the single remote when there is exactly one.
     * Otherwise it keeps only the remotes with remote-tracking branches for both source and
     * target, and asks the user only when more than one qualifies. A null result later means the
     * no-remote path in planIntegration.
     */
    @Nullable
    private static Describable2 selectReviewRemote(
        @NotNull BranchName sourceBranch,
        @NotNull BranchName targetBranch,
        @NotNull ReachableSet reachable,
        @NotNull GitRepositoryHandle gitRepo,
        @NotNull DialogParent parent
    ) throws NorteRexException {
        Set<Describable2> remotes = reachable.getExcluded();
        if (remotes.isEmpty()) {
            return null;
        } else if (remotes.size() == 1) {
            return remotes.iterator().next();
        }

        // Copied into a HashSet so each contains check in the loop is a hash lookup.
        Set<BranchName> branches = new HashSet<>(BranchRefs2.listRemoteTrackingBranches(gitRepo));

        Set<Describable2> reviewRemotes = new HashSet<>();
        for (Describable2 remote : remotes) {
            if (branches.contains(BranchName.remoteBranch(remote.getDescription(), sourceBranch.getTitle())) &&
                branches.contains(BranchName.remoteBranch(remote.getDescription(), targetBranch.getTitle()))) {
                reviewRemotes.add(remote);
            }
        }

        if (reviewRemotes.isEmpty()) {
            throw new NorteRexException(
                "No applicable review-remote.",
                "There is no review-remote which contains source branch '" +
                    sourceBranch.getTitle() + "' as well as target branch '" + targetBranch.getTitle() + "'."
            );
        }

        if (reviewRemotes.size() == 1) {
            return reviewRemotes.iterator().next();
        }

        RemoteSelectionTask task = new RemoteSelectionTask(reviewRemotes, parent);
        // A null dialog means the selection was not confirmed, and it is handled like any other
        // cancel.
        RemoteSelectionDialog dialog = (RemoteSelectionDialog) task.getConfirmedDialog();
        if (dialog == null) {
            throw new OperationCancelledException();
        }

        return dialog.getSelectedRemote();
    }

}
