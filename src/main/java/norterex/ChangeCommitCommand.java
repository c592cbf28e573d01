/*
 * Offers a repository action that starts a reset toward the commit of a single selected branch or
 * tag. It is visible only when the selection holds exactly one branch or one tag. It can execute
 * only when there is also a head snapshot and a target commit can be resolved. execute looks up
 * the target again after the repository check, then passes everything to
 * StartResetTask.startReset.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ChangeCommitCommand extends RepositoryAction {
    private final Settings settings;
    private final StashSettingsProvider commitTarget;
    private final BranchCallback branchCallback;

    public ChangeCommitCommand(Settings settings, StashSettingsProvider commitTarget, ViewActionContext context, @NotNull BranchCallback context24) {
        super(context);
        this.settings = settings;
        this.commitTarget = commitTarget;
        this.branchCallback = context24;
    }

    @Override
    public boolean canExecute(@NotNull RepoView view) {
        // Without a head snapshot there is no repository to reset, and the not-null assertion in
        // execute would reject it.
        if (view.getHead() == null) {
            return false;
        }

        return this.findTargetCommit(view.getBranchSelection()) != null;
    }

    @Override
    public boolean isVisible(@NotNull RepoView view) {
        BranchSelectionState selection = view.getBranchSelection();
        return selection.hasSingleBranch() || selection.hasSingleTag();
    }

    @Override
    public void execute(@NotNull RepoView view) {
        GitRepoSnapshot repository = Assertions.checkNotNull(view.getHead());
        DialogParent dialogParent = this.context.getDialogParent();
        // Stops silently when the repository or head check fails; the check is given the reset
        // label and the dialog parent.
        if (!this.checkRepositoryAndHead(repository, ResetText.getLabel(), dialogParent)) {
            return;
        }

        TextSource2 target = this.findTargetCommit(view.getBranchSelection());
        if (target == null) {
            return;
        }

        StartResetTask.startReset(repository, target, this.settings, this.commitTarget, this.branchCallback, this.context);
    }

    @Nullable
    private TextSource2 findTargetCommit(BranchSelectionState selection) {
        RefItem right;
        RefItem left = selection.firstBranch();
        right = selection.firstTag();
        // A branch and a tag selected together yield null, which disables the action; a lone tag
        // yields its ref's commit id.
        if (left == null) {
            if (right == null) {
                return null;
            } else {
                return right.getRefPointer().getCommitId();
            }
        } else if (right != null) {
            return null;
        } else {
            TextSource2 headCommit = left.getRefPointer().getCommitId();
            // For a tracking branch, a non-null value from getTrackingDetails takes priority over
            // the branch's own commit id; a null falls back to that id.
            if (left.isTracking()) {
                TextSource2 tracked = left.getTrackingDetails();
                if (tracked != null) {
                    return tracked;
                }
            }

            return headCommit;
        }
    }
}
