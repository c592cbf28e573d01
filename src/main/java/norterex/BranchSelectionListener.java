package norterex;

/**
 * Any branch selection change triggers an update of the commit selection.
 */
class BranchSelectionListener implements DateChangeListener<IntegrateChoiceModel>{
  final LogView4 owner;

  BranchSelectionListener(LogView4 repositoryPanel) {
    this.owner = repositoryPanel;
  }

  @Override
  public void notifyChanged(IntegrateChoiceModel branchSelection) {
    // Review plugins report their changes from the log's background refresh.
    UiThread.syncExec(() -> owner.commitSelection.update());
  }
}
