/*
 * Rebases a branch or commit range onto a target, reached through four factories that fill the
 * same fields in different roles. abortRebase may first record the target as the rebase finish
 * ref. It may then offer to tag the base commit if the rebase would leave it unreachable. Next it
 * picks one of three rebase calls depending on whether upstream or target is HEAD, and finally it
 * refreshes pull requests. The tag check runs before any rebase call, so reachability is judged on
 * the refs before they are rewritten.
 */
package norterex;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GitRebaseTask extends AbstractRebaseAction {

    private final boolean updateBranch;

    /**
     * Package-visible so RebaseTagPrompt can show it. It is null from createForBranch and from
     * createOnto when none is given, and tagging is then skipped.
     */
    @Nullable
    final TextSource2 baseCommit;

    /**
     * Check if {@link #baseCommit} should be tagged.
     */
    private final boolean askTag;

    @NotNull
    private final Pathed target;

    @NotNull
    private final Pathed upstream;

    final DialogParent dialogParent;

    @NotNull
    public static CommandSource createForBranch(@NotNull Pathed upstream, boolean updateBranch, @NotNull RepositoryRoot repo, @NotNull BranchCallback branchCallback, @NotNull DialogParent dialogParent) {
        // Roles shift here: the given upstream becomes target and HEAD becomes upstream, which
        // sends abortRebase down the rebaseCurrentBranch path.
        return new GitRebaseTask(repo, upstream, updateBranch, BranchName.head, null, false, branchCallback, dialogParent);
    }

    @NotNull
    public static CommandSource createForCommit(@NotNull TextSource2 target, @NotNull RepositoryRoot repo, @NotNull BranchCallback branchCallback, @NotNull DialogParent dialogParent) {
        return createOnto(new LabeledValue(target), null, repo, branchCallback, dialogParent);
    }

    @NotNull
    public static CommandSource createOnto(@NotNull Pathed target, @Nullable TextSource2 baseCommit, @NotNull RepositoryRoot repo, @NotNull BranchCallback branchCallback, @NotNull DialogParent dialogParent) {
        // HEAD becomes the target and the given ref becomes the upstream, which routes abortRebase
        // to rebaseOntoTarget; updateBranch is always true here.
        return new GitRebaseTask(repo, BranchName.head, true, target, baseCommit, false, branchCallback, dialogParent);
    }

    @NotNull
    public static CommandSource createWithBranch(@NotNull TextSource2 target, @NotNull RepositoryRoot repo, BranchName upstream, TextSource2 baseCommit, BranchCallback branchCallback, @NotNull DialogParent dialogParent) {
        // The only factory that sets askTag. Its updateBranch is false, so no finish ref is ever
        // written on this path.
        return new GitRebaseTask(repo, new LabeledValue(target), false, upstream, baseCommit, true, branchCallback, dialogParent);
    }

    private GitRebaseTask(@NotNull RepositoryRoot repository, @NotNull Pathed target, boolean updateBranch, @NotNull Pathed upstream, @Nullable TextSource2 baseCommit, boolean askTag, BranchCallback branchCallback, @NotNull DialogParent dialogParent) {
        super(repository, branchCallback);

        this.updateBranch = updateBranch;
        this.upstream = upstream;
        this.baseCommit = baseCommit;
        this.target = target;
        this.askTag = askTag;
        this.dialogParent = dialogParent;
    }

    @Override
    protected boolean abortRebase(Changeset sortedNodes, ClientEnvironment environment, OutputLineSink output, ProgressMonitor progressMonitor) throws NorteRexException {

        Log.info("Rebase " + sortedNodes + " (" + upstream + "," + baseCommit + ") to " + target);

        // Only a BranchName target can become the upstream; a plain commit target leaves the upstream
        // config untouched.
        if (this.updateBranch && (target instanceof BranchName)) {

            NorteRexConfig config = NorteRexConfig.open(environment.getRepositoryDirectory(), environment.getGitCommand().getFs());

            config.setRebaseFinishRef((BranchName)target);
            config.save();
        }

        CommandListener listener = output.getOutputMode();

        // Tagging needs both the askTag flag and a base commit. CancelToken.NEVER means the
        // reachability walk inside cannot be interrupted.
        if (this.askTag && baseCommit != null) {
            tagRemainingCommit(environment, listener, CancelToken.NEVER);
        }

        // Dispatch order matters: an upstream of HEAD takes the first branch even if target is
        // HEAD too.
        if (upstream.equals(BranchName.head)) {
            rebaseCurrentBranch(environment, listener, progressMonitor);
        } else if (target.equals(BranchName.head)) {
            rebaseOntoTarget(environment, listener, progressMonitor);
        } else {
            RebaseSupport.rebase(upstream, baseCommit, target, true, listener, environment, progressMonitor, CancelToken.NEVER);
        }
        PullRequestService pullRequestService = new PullRequestService(environment);
        pullRequestService.updatePullRequests();
        return true;
    }

    private void tagRemainingCommit(@NotNull ClientEnvironment environment, @NotNull CommandListener listener, @NotNull CancelToken cancelToken) throws NorteRexException {

        GitRepositoryHandle repo = environment.getGitRepo();
        // Reachability is measured from every ref except upstream, the ref this rebase rewrites,
        // so only other refs can keep the base commit alive. Tag names are gathered in the same
        // pass for the collision check below.
        CommitReachability2 logCounter = CommitReachability2.create(repo);
        List<CommitRefProvider> allRefs = new BranchRefs2(repo).listAllRefs();

        Set<BranchName> tags = new HashSet<>();
        for (CommitRefProvider ref : allRefs) {
            BranchName current = ref.getRef();

            if (!current.equals(this.upstream)) {
                logCounter.addFrom(ref.getCommitId());
            }
            if (current.isTag()) {
                tags.add(current);
            }
        }

        logCounter.addTo(Assertions.checkNotNull(this.baseCommit));

        // If another ref still reaches the base commit, nothing would be lost and no prompt is
        // shown.
        if (logCounter.reachesTarget(cancelToken)) {
            return;
        }

        // The base commit won't be reachable anymore.
        int result = new RebaseTagPrompt(this).getOption();

        // -1 aborts the whole operation via OperationCancelledException, 4 returns without
        // tagging, and any other value goes on to create the tag.
        if (result == -1) {
            throw new OperationCancelledException();
        }
        if (result == 4) {
            return;
        }

        // Example: if tags rebase-remaining-<day> and rebase-remaining-<day>-0 both exist, the
        // loop tries -0 first and settles on -1. Only tags, not branches, are checked, and the
        // MAX_VALUE guard stops the counter before it would wrap.
        String baseName = "rebase-remaining-" + DateFormats.createDateFormatOrDefault("yyyy-MM-dd", false).format(new Date());
        String tagName = baseName;

        if (tags.contains(BranchName.of(tagName))) {
            int c = 0;
            while (true) {
                if (c == Integer.MAX_VALUE) {
                    throw new NorteRexException("Can't determine tag name.");
                }
                tagName = baseName + "-" + c;
                if (!tags.contains(BranchName.of(tagName))) {
                    break;
                }
                c++;
            }
        }
        environment.getTagCreateCommand().create(tagName, new LabeledValue(this.baseCommit), false, false, null, listener);
    }

    private void rebaseCurrentBranch(ClientEnvironment environment, CommandListener listener, ProgressMonitor progressMonitor) throws NorteRexException {
        BranchName currentBranch = environment.getGitRepo().getHeadRef();

        // Clears the stored finish ref when updating, replacing any value written earlier in
        // abortRebase.
        if (this.updateBranch) {
            NorteRexConfig config = NorteRexConfig.open(environment.getRepositoryDirectory(), environment.getGitCommand().getFs());

            config.setRebaseFinishRef(null);
            config.save();
        }

        RebaseSupport.rebase(currentBranch, baseCommit, target, true, listener, environment, progressMonitor, CancelToken.NEVER);
    }

    private void rebaseOntoTarget(ClientEnvironment environment, CommandListener listener, ProgressMonitor progressMonitor) throws NorteRexException {

        GitRepositoryHandle repo = environment.getGitRepo();
        BranchName currentBranch = repo.getHeadRef();
        if (this.updateBranch) {
            NorteRexConfig config = NorteRexConfig.open(environment.getRepositoryDirectory(), environment.getGitCommand().getFs());

            config.setRebaseFinishRef(currentBranch);
            config.save();
        }

        // With no checked-out branch, the rebase goes onto the resolved HEAD commit instead of a
        // branch name, and the finish ref stored above is null.
        Pathed onto = (currentBranch != null) ? currentBranch : new LabeledValue(repo.resolveHead());

        RebaseSupport.rebase(upstream, baseCommit, onto, true, listener, environment, progressMonitor, CancelToken.NEVER);
    }
}
