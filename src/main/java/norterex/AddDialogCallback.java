/*
 * Receives the entries scanned under a node and either warns that there is nothing to add or shows
 * an AddFileDialog. On confirmation, the dialog's checked result goes to
 * HgAddAction.runAddOperation.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Shows the add dialog for the entries found under the selected node.
 */
class AddDialogCallback extends AbstractScanAction {
    final HgAddAction owner;

    AddDialogCallback(HgAddAction owner,
                      RefFilter filter, Changeset node) {
        super(filter, node);
        this.owner = owner;
    }

    @Override
    protected void scanWith(@NotNull EntryList changes) {
        // An empty scan shows an asynchronous warning and returns early, so no dialog opens and
        // nothing is added.
        if (changes.isEmpty()) {
            Dialogs.showWarningAsync(HgAddStrings.getDialogTitle(),
                    HgAddStrings.getErrorMessage(),
                    HgAddStrings.getErrorDetail(), false, owner.context.getDialogParent());
            return;
        }
        final AddFileDialog dialog = new AddFileDialog(HgAddStrings.getDialogTitle(),
                HgAddStrings.getDialogMessage(),
                HgAddStrings.getDialogSubtitle(), HgAddStrings.getDialogName(),
                owner.toolbar, changes, Icons.add(), owner.context.getDialogParent());
        // The result is read only inside onConfirmed, after the dialog has stored it; a declined
        // dialog never starts the add operation.
        dialog.show(new ConfirmOrDeclineAction() {
            @Override
            protected void onConfirmed() {
                HgAddAction.runAddOperation(owner, dialog.getResult());
            }
        });
    }
}
