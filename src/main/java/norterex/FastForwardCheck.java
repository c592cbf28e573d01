/*
 * Command that decides whether merging the chosen commit can be a fast-forward. It asks
 * MergeChecks using the row's commit, the dialog's head and the target commit, and returns the
 * answer wrapped with this check in a FastForwardCheckResult.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class FastForwardCheck extends AbstractCommand2 {
    final LogCommitRow node;
    final String currentBranch;
    final MergeBranchDialog dialog;

    FastForwardCheck(MergeBranchDialog dialog, LogCommitRow node, String currentBranch) {
        super();
        this.dialog = dialog;
        this.node = node;
        this.currentBranch = currentBranch;
    }

    @Override
    protected EdtResult execute(@NotNull ProgressMonitor monitor, @NotNull CancelToken token) throws NorteRexException {
        // Try-with-resources closes the environment even when the check throws.
        try (ClientEnvironment environment = dialog.context.getClientFactory().createClientEnvironment(dialog.repository)) {
            boolean fastForward = MergeChecks.isFastForward(
                    node.getCommitId(), dialog.headId, dialog.target.getCommitId(), environment.getGitRepo());
            return new FastForwardCheckResult(this, fastForward);
        }
    }
}
