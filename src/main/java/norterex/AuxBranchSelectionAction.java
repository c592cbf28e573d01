/*
 * Applies the list dialog's confirmed choice. The selected item, cast to BranchName, becomes the
 * journal's auxiliary branch, which saves it in the journal settings and schedules an update.
 */
package norterex;

class AuxBranchSelectionAction extends ConfirmOrDeclineAction {
    final ListSelectionDialog dialog;
    final AuxBranchMenuItem menuItem;

    AuxBranchSelectionAction(AuxBranchMenuItem menuItem, ListSelectionDialog dialog) {
        this.menuItem = menuItem;
        this.dialog = dialog;
    }

    @Override
    protected void onConfirmed() {
        BranchName branch = (BranchName)this.dialog.getSelected();
        this.menuItem.journal.setAuxiliaryBranch(branch);
    }
}
