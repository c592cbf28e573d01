/*
 * Carries the fast-forward answer and acts on it in runInEdt.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class FastForwardCheckResult implements EdtResult {
    final boolean fastForward;
    final FastForwardCheck check;

    FastForwardCheckResult(FastForwardCheck check, boolean fastForward) {
        this.check = check;
        this.fastForward = fastForward;
    }

    @Override
    public void runInEdt(@NotNull DialogParent owner) {
        // When a fast-forward is possible the user is asked, and FastForwardConfirm handles the
        // reply; otherwise the merge dialog closes at once with code 2.
        if (fastForward) {
            new TwoButtonDialog(check.dialog.getTitle(), "Do you want to perform a fast-forward merge?",
                    "This will just move the branch pointer to the selected commit.",
                    MergeTexts.fastForwardName(), check.currentBranch, true, false, check.dialog.getOwner())
                    .show(new FastForwardConfirm(this));
        } else
            check.dialog.close(2);
    }
}
