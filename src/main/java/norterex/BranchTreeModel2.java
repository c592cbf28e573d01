package norterex;

class BranchTreeModel2 extends RevertConfirmGate {

  BranchTreeModel2(CompareController owner, DialogParent dialogParent) {
    super(dialogParent);
    this.owner = owner;
  }

  @Override
  protected boolean isTracked() {
    // Revert applies to tracked files only when comparing the working tree against the index.
    return owner.compareType == CompareType.WORKING_TREE_VS_INDEX;
  }

  @Override
  protected boolean isUntracked() {
    return owner.compareType == CompareType.INDEX_VS_HEAD;
  }

  @Override
  protected UnixPath getFile() {
    // A file must be selected before this is called; otherwise the assertion fails.
    ProjectFlagged item = Assertions.checkNotNull(owner.getSelectedItem());
    return item.getFile();
  }

  private final CompareController owner;
}
