package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractRebaseCommand extends AbstractRebaseAction {

    /**
     * Tri-state: null is passed unchanged to configureEnvironment, so it is distinct from an
     * explicit TRUE or FALSE. createCommand leaves it null and createPreserving fixes it to FALSE.
     */
    private final Boolean stopOnEmpty;

    private final TextSource2 firstCommit;

    public static CommandSource createCommand(@NotNull RepositoryRoot repository, @NotNull TextSource2 firstCommit, BranchCallback callback, @NotNull RangeLookup norteRexConfig, @NotNull PageSource gitConfig, @NotNull DialogParent content) {
        return new ConfiguredRebaseCommand(repository, firstCommit, callback, null, norteRexConfig, gitConfig, content);
    }

    public static CommandSource createPreserving(@NotNull RepositoryRoot repository, @NotNull TextSource2 firstCommit, boolean keepBranchRef, BranchCallback callback) {
        // The same repository and first commit are each passed twice: once to the base constructor
        // and once as the subclass's own repository and onto commit.
        return new PreservingRebaseCommand(repository, firstCommit, callback, Boolean.FALSE, repository, firstCommit, keepBranchRef);
    }

    public static CommandSource createForTarget(Pathed upstream, RepositoryRoot repository, @NotNull RangeLookup norteRexConfig, @NotNull PageSource gitConfig, BranchCallback callback, DialogParent context) {
        return new SimpleRebaseCommand(repository, callback, norteRexConfig, gitConfig, context, upstream);
    }

    AbstractRebaseCommand(@NotNull RepositoryRoot repository, @NotNull TextSource2 firstCommit, BranchCallback callback, @Nullable Boolean stopOnEmpty) {
        super(repository, callback);

        this.firstCommit = firstCommit;
        this.stopOnEmpty = stopOnEmpty;
    }

    @NotNull
    protected abstract RebaseTodoEditor createRebase(@NotNull OutputLineSink output, @NotNull ClientEnvironment environment);

    @Override
    protected EdtResult executeOn(@NotNull Changeset sortedNodes, @NotNull ClientEnvironment environment, @NotNull OutputLineSink output, @NotNull PathChangeListener changeListener, @NotNull ProgressMonitor progressMonitor, @NotNull CancelToken cancelToken) throws NorteRexException {

        Log.info("Rebase " + sortedNodes + " starting with (inclusive) " + firstCommit);

        // Check first commit.
        GitRepositoryHandle repo = environment.getGitRepo();
        TextSource2 lastCommit = repo.resolveHead();
        BranchName currentBranch = repo.getHeadRef();

        // The strict-ancestor test rejects HEAD itself as the first commit. The returned result
        // only shows the warning, naming the branch in quotes, or plain HEAD when no branch is
        // checked out.
        if (!CommitReachability2.isStrictAncestor(BranchName.head, new LabeledValue(this.firstCommit), repo, cancelToken)) {
            return resultTarget -> MessageDialog.showWarning(RebaseTexts.interactiveRebaseName(),
                    "The selected commit " + ShortSha.shortenSource(this.firstCommit) + " is not an ancestor of " + ((currentBranch != null) ? "'" + currentBranch.getTitle() + "'" : "HEAD") + ".",
                    "You need to select the first commit in the current branch's history that should be modified.",
                    false,
                    resultTarget).show(OptionHandler.DUMMY);
        }

        // A real ancestor is still rejected when the single-parent walk from HEAD reaches a merge
        // or root commit first.
        if (!reachesCommit(lastCommit, this.firstCommit, repo)) {
            return resultTarget -> MessageDialog.showWarning(RebaseTexts.interactiveRebaseName(),
                    "Merge commits are not supported by the interactive rebase.",
                    "You need to select the first commit in the current branch's history that should be modified. There must not be any merge commits between this commit and HEAD.",
                    false,
                    resultTarget).show(OptionHandler.DUMMY);
        }
        return super.executeOn(sortedNodes, environment, output, changeListener, progressMonitor, cancelToken);
    }

    @Override
    protected final boolean abortRebase(Changeset sortedNodes, ClientEnvironment environment, OutputLineSink output, ProgressMonitor progressMonitor) throws NorteRexException {

        // The rebase base is the first commit's parent, so the first commit itself falls inside
        // the rewritten range.
        TextSource2 parent = getParent(this.firstCommit, environment.getGitRepo());
        if (parent == null) {
            throw new NorteRexException("Command is not supported for commits without one parent.");
        }

        RebaseTodoEditor rebaseTodoEditor = createRebase(output, environment);

        CommandListener listener = output.getOutputMode();

        try {
            rebaseTodoEditor.configureEnvironment(new LabeledValue(parent), this.stopOnEmpty, progressMonitor, listener, environment);
            afterRebase(parent, sortedNodes, environment, output);
        } catch (NorteRexException e) {

            // A failure caused by the user cancelling the editor is reported as false instead of
            // an exception; any other failure propagates.
            if (rebaseTodoEditor.isCancelled()) {
                return false;
            }
            throw e;
        } finally {
            rebaseTodoEditor.dispose();
        }
        PullRequestService pullRequestService = new PullRequestService(environment);
        pullRequestService.updatePullRequests();
        return true;
    }

    /**
     * Hook that runs after configureEnvironment succeeds and before pull requests are refreshed.
     * selectedCommit receives the parent of the first commit, not the first commit itself.
     */
    protected void afterRebase(@NotNull TextSource2 selectedCommit, Changeset sortedNodes, @NotNull ClientEnvironment environment, @NotNull OutputLineSink output) throws NorteRexException {
        // Nothing to do by default.
    }

    // Follows single parents from sourceCommit; fails on merge or root commits before reaching targetCommit.
    private boolean reachesCommit(TextSource2 sourceCommit, TextSource2 targetCommit, GitRepositoryHandle repo) {

        // Because the parent lookup comes before the equality test, a target without exactly one
        // parent also yields false, which matches abortRebase's requirement. Example with HEAD at
        // C, C->B->A and target B: C has parent B but is not the target, so the walk moves to B; B
        // has parent A and equals the target, so the result is true.
        TextSource2 current = sourceCommit;
        while (true) {
            TextSource2 parent = getParent(current, repo);
            if (parent == null) {
                break;
            }

            if (Objects.equals(current, targetCommit)) {
                return true;
            }
            current = parent;
        }

        return false;
    }

    /**
     * Reduces the commit's parent list with findSingle; callers treat a null result as the commit
     * lacking a single parent.
     */
    @Nullable
    private TextSource2 getParent(TextSource2 commit, GitRepositoryHandle repo) {
        Iterable<TextSource2> parents = repo.getCommitInfo(commit).getParents();
        return CollectionUtils.findSingle(parents);
    }
}
