/*
 * Refreshes the rebase dialog on each row selection change, so validation and highlighting follow
 * the selection.
 */
package norterex;

class RebaseSelectionListener implements RowSelectionListener3 {

  final RebaseInitializer owner;

  RebaseSelectionListener(final RebaseInitializer rebaseInitializer) {
    owner = rebaseInitializer;
  }

  @Override
  public void rowSelectionChanged() {
    owner.dialog.refresh();
  }
}
