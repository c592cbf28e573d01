package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Decides in the background whether the merge can be a fast-forward, then hands the result to the
 * UI thread.
 */
class FastForwardCheck extends AbstractCommand2 {
    final CommitNode node;
    final String currentBranch;
    final MergeOptionsDialog dialog;

    FastForwardCheck(MergeOptionsDialog dialog, CommitNode node, String currentBranch) {
        super();
        this.dialog = dialog;
        this.node = node;
        this.currentBranch = currentBranch;
    }

    @Override
    protected EdtRunnable execute(@NotNull Tracer tracer, @NotNull RepositoryAccess repository) {
        // Checks the selected node against the dialog's head and target commits.
        boolean fastForward = MergeChecks.isFastForward(
                node.getCommitId(), dialog.headId, dialog.target.getCommitId(), repository);
        return new FastForwardPrompt2(this, fastForward);
    }
}
