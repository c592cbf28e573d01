/*
 * Enables or disables the dialog's branch table to match the selected flag passed to apply; the
 * dialog registers it for the additional-branches radio button.
 */
package norterex;

import java.util.List;

class SelectAllHandler implements ItemAction {
  final FetchRemoteBranchesDialog dialog;

  SelectAllHandler(FetchRemoteBranchesDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public boolean getValue() {
    return true;
  }

  @Override
  public void apply(boolean selected, List items) {
    dialog.branchTable.setEnabled(selected);
  }
}
