/*
 * Dialog task that lets the user choose among several review remotes holding both branches.
 * createDialog delegates to createSelectionDialog, which is why selectReviewRemote can cast the
 * confirmed dialog to RemoteSelectionDialog.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

final class RemoteSelectionTask extends DialogTask {

    final Set remotes;
    final DialogParent dialogParent;

    RemoteSelectionTask(Set remotes, DialogParent progress) {
        this.remotes = remotes;
        this.dialogParent = progress;
    }

    @NotNull
    protected RemoteSelectionDialog createSelectionDialog() {
        return new RemoteSelectionDialog(
            remotes,
            ReviewLabels.getIntegratePullRequestLabel(),
            "Select the remote for which to integrate the Pull Request",
            "There are multiple remotes which contain source as well as target branch.",
            dialogParent);
    }

    @Override
    @NotNull
    protected BaseDialog createDialog() {
        return createSelectionDialog();
    }

}
