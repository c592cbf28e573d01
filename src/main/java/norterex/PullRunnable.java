/*
 * Confirmation callback for PullDialog that turns the dialog's stored choices into a
 * PullOperation. It hands that operation to the view's command host with a Pull output source.
 */
package norterex;

import java.util.Set;

class PullRunnable extends ConfirmOrDeclineAction {
    final PullDialog dialog;
    final ExcludeSet remoteSpec;
    final Set selection;
    final PullExecutor owner;

    PullRunnable(PullExecutor owner, PullDialog dialog, ExcludeSet remoteSpec, Set selection) {
        this.owner = owner;
        this.dialog = dialog;
        this.remoteSpec = remoteSpec;
        this.selection = selection;
    }

    @Override
    protected void onConfirmed() {
        RemoteBranch branch = dialog.getSelectedBranch();
        // isUpdateChecked returns the update checkbox state stored at confirmation.
        boolean updateChecked = dialog.isUpdateChecked();
        MergeState mergeType;
        // Follows the rule PullOperation asserts: the type is NONE unless update is checked. So
        // merge checked with update unchecked still gives NONE. Otherwise it is REBASE when the
        // extension is present, else MERGE.
        if (updateChecked && dialog.isMergeChecked()) {
            mergeType = this.remoteSpec.contains(HgExtension.REBASE) ? MergeState.REBASE : MergeState.MERGE;
        } else {
            mergeType = MergeState.NONE;
        }

        CommandHost session = owner.owner.viewContext.getSettings();
        session.execute(new PullOperation(this.selection, branch.getName(), updateChecked, mergeType),
                new BaseOutputSource("Pull"));
    }
}
