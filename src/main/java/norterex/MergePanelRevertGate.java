/*
 * Supplies the revert confirmation base class with the owner panel's displayed compare mode and
 * the repo directory of the panel's current file.
 */
package norterex;

class MergePanelRevertGate extends RevertConfirmGate {

  MergePanelRevertGate(ConflictMergePanel owner, DialogParent dialogParent) {
    super(dialogParent);
    this.owner = owner;
  }

  @Override
  protected boolean isWorkingTreeVsIndex() {
    return owner.displayedMode == CompareType.WORKING_TREE_VS_INDEX;
  }

  @Override
  protected boolean isIndexVsHead() {
    return owner.displayedMode == CompareType.INDEX_VS_HEAD;
  }

  @Override
  protected UnixPath getFile() {
    // The owner's file must be non-null and a ProjectFlagged, or this call fails.
    ProjectFlagged item = (ProjectFlagged) Assertions.checkNotNull(owner.getFile());
    return item.getRepoDirectory();
  }

  private final ConflictMergePanel owner;
}
