/*
 * Builds the two side labels for a conflict, either from the repository's merge heads or, during a
 * rebase, from HEAD and the rebase onto commit. create gathers the branch and the commit pair,
 * then the two builders turn them into "ours"/"theirs" descriptions with short commit ids. The
 * constructor swaps the labels when the rebase shortcut is in effect. Each label is kept in a
 * CaseFormatter, so callers pick upper or lower case only when they read it.
 */
package norterex;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ConflictLabels {

    private final CaseFormatter primary;
    private final CaseFormatter secondary;
    private final boolean rebase;

    public static ConflictLabels create(boolean shortcutConflictResolution, @NotNull ClientEnvironment environment) {
        GitRepositoryHandle repository = environment.getGitRepo();
        List<TextSource2> heads = repository.getMergeHeads(true);
        boolean rebase = false;
        BranchName branch = repository.getHeadRef();

        RebaseState rebaseState = RebaseState.forRepository(repository);
        String ontoName = rebaseState != null ? rebaseState.getOntoName() : null;
        // When the rebase state names an onto branch, that name replaces HEAD's ref in both
        // labels.
        if (ontoName != null)
            branch = BranchName.of(ontoName);

        // If fewer than two merge heads exist while a rebase state is present, HEAD and the onto
        // commit become the pair and the labels switch to rebase wording.
        if (heads.size() < 2 && rebaseState != null) {
            heads = Arrays.asList(repository.resolveHead(), rebaseState.getOnto());
            rebase = true;
        }

        // Commit ids are attached only when exactly two heads are known; with any other count both
        // labels are built without a commit.
        TextSource2 oursCommit = heads.size() == 2 ? heads.get(0) : null;
        TextSource2 theirsCommit = heads.size() == 2 ? heads.get(1) : null;

        CaseFormatter oursLabel = buildTargetLabel(branch, oursCommit, rebase);
        CaseFormatter theirLabel = buildSourceLabel(branch, repository, theirsCommit, rebase);

        // The swap flag needs both a detected rebase and the caller's request; a plain merge never
        // swaps.
        boolean shortcut = rebase && shortcutConflictResolution;

        return new ConflictLabels(oursLabel, theirLabel, shortcut);
    }

    /**
     * When the flag is true, primary receives the source label and secondary the target label.
     * Otherwise the order is kept. The stored flag is the shortcut flag, not the raw rebase
     * detection.
     */
    private ConflictLabels(CaseFormatter primary, CaseFormatter secondary, boolean rebase) {
        this.primary = rebase ? secondary : primary;
        this.secondary = rebase ? primary : secondary;
        this.rebase = rebase;
    }

    @NotNull
    public String primaryLabel(boolean uppercase) {
        return primary.format(uppercase);
    }

    @NotNull
    public String secondaryLabel(boolean uppercase) {
        return secondary.format(uppercase);
    }

    public boolean isRebase() {
        return rebase;
    }

    /**
     * Produces "Rebase target ("theirs", <sha>)" during a rebase. Otherwise it produces "<branch>
     * ("ours", <sha>)", or "Current branch (...)" when no branch is known. The flag passed on is
     * false only when the text starts with a branch title.
     */
    private static CaseFormatter buildTargetLabel(@Nullable BranchName branch, @Nullable TextSource2 commit, boolean rebase) {
        StringBuilder builder = new StringBuilder();
        boolean capitalize = true;

        if (rebase) {
            builder.append("Rebase target (\"theirs\"");
            appendCommit(commit, builder);
            builder.append(")");
        } else {
            if (branch != null) {
                builder.append(branch.getTitle());
                capitalize = false;
            } else {
                builder.append("Current branch");
            }
            builder.append(" (\"ours\"");
            appendCommit(commit, builder);
            builder.append(")");
        }

        return new CaseFormatter(builder.toString(), capitalize);
    }

    /**
     * Produces "Rebased branch '<name>' ("ours", <sha>)" during a rebase, with "?" when no branch
     * is known. Otherwise the wording depends on how many merge heads this second lookup returns.
     */
    private static CaseFormatter buildSourceLabel(@Nullable BranchName branch, GitRepositoryHandle repository, @Nullable TextSource2 commit, boolean rebase) {
        StringBuilder builder = new StringBuilder();
        boolean capitalize = true;

        if (rebase) {
            builder.append("Rebased branch '");
            builder.append(branch != null ? branch.getTitle() : "?");
            builder.append("' (\"ours\"");
            appendCommit(commit, builder);
            builder.append(")");
        } else {
            List<TextSource2> mergeHeads = repository.getMergeHeads(false);
            // With no merge heads the label is "Theirs, <sha>", with no parentheses. With one head
            // it is the resolved branch name, or "Merge source" if none is found. With several
            // heads it is "Merge Sources".
            if (mergeHeads.isEmpty()) {
                builder.append("Theirs");
                appendCommit(commit, builder);
            } else {
                if (mergeHeads.size() != 1) {
                    builder.append("Merge Sources");
                } else {
                    String branchName = BranchNameFinder.findBranchName(mergeHeads.get(0), RefSource.open(repository.getRepository(), true));
                    if (branchName != null) {
                        builder.append(branchName);
                        capitalize = false;
                    } else {
                        builder.append("Merge source");
                    }
                }
                builder.append(" (\"theirs\"");
                appendCommit(commit, builder);
                builder.append(")");
            }
        }

        return new CaseFormatter(builder.toString(), capitalize);
    }

    /**
     * Adds ", " and the shortened id only when a commit is given, so a null commit leaves no
     * trailing comma.
     */
    private static void appendCommit(@Nullable TextSource2 commit, StringBuilder builder) {
        if (commit == null)
            return;

        builder.append(", ");
        builder.append(ShortSha.shortenSource(commit));
    }
}
