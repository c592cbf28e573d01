/*
 * Runs the dialog's validation again each time the branch table's row selection changes.
 */
package norterex;

class FetchSelectionValidator implements RowSelectionListener {
  final FetchRemoteBranchesDialog dialog;

  FetchSelectionValidator(FetchRemoteBranchesDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void rowSelectionChanged() {
    dialog.isValid();
  }
}
