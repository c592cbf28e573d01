package norterex;

/**
 * Re-runs dialog validation whenever the row selection changes.
 */
class RefreshListener3 implements RowSelectionListener {
  final FetchRemoteBranchesDialog dialog;

  RefreshListener3(FetchRemoteBranchesDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void rowSelectionChanged() {
    dialog.isValid();
  }
}
