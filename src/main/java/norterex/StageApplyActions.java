/*
 * Adapts the apply actions to the panel's displayed compare mode. In working-tree-vs-index mode,
 * moving a change right discards it and moving it left stages it. In any other mode, moving right
 * unstages and the leftward labels are null. Both apply methods let the base class fill the menu
 * first, then hand the same builder to the owner.
 */
package norterex;

import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class StageApplyActions extends ApplyActions {

  StageApplyActions(ConflictMergePanel owner) {
    this.owner = owner;
  }

  @Override
  public void applyToRight(@NotNull AbstractPanel panel, int fileIndex,
                           @Nullable Integer caret, @NotNull Menu menu,
                           @NotNull MenuBuilder builder) {
    // The base entries are added before the owner populates the builder, so the owner's entries
    // come after them.
    super.applyToRight(panel, fileIndex, caret, menu, builder);
    owner.populateMenu(builder);
  }

  @Override
  public void applyToLeft(@NotNull AbstractPanel panel, int fileIndex,
                          @Nullable Integer caret, @NotNull Menu menu,
                          @NotNull MenuBuilder builder) {
    super.applyToLeft(panel, fileIndex, caret, menu, builder);
    owner.populateMenu(builder);
  }

  /**
   * In working-tree-vs-index mode the label is discard. Any other mode, for example index-vs-head,
   * gets unstage.
   */
  @Override
  public String getBlockToRightLabel() {
    return owner.displayedMode == CompareType.WORKING_TREE_VS_INDEX
           ? StatusMessages.discardHunk()
           : StatusMessages.unstageHunk();
  }

  @Override
  public String getInnerlineToRightLabel() {
    return owner.displayedMode == CompareType.WORKING_TREE_VS_INDEX
           ? StatusMessages.discardInnerLineChange()
           : StatusMessages.unstageInnerLineChange();
  }

  @Override
  public String getLineToRightLabel() {
    return owner.displayedMode == CompareType.WORKING_TREE_VS_INDEX
           ? StatusMessages.discardLine()
           : StatusMessages.unstageLine();
  }

  @Override
  public String getSelectionToRightLabel() {
    return owner.displayedMode == CompareType.WORKING_TREE_VS_INDEX
           ? StatusMessages.discardSelection()
           : StatusMessages.unstageSelection();
  }

  /**
   * A leftward label exists only in working-tree-vs-index mode, where the action stages the
   * change. Every other mode returns null.
   */
  @Nullable
  @Override
  public String getBlockToLeftLabel() {
    return owner.displayedMode == CompareType.WORKING_TREE_VS_INDEX
           ? StatusMessages.stageHunk()
           : null;
  }

  @Nullable
  @Override
  public String getInnerlineToLeftLabel() {
    return owner.displayedMode == CompareType.WORKING_TREE_VS_INDEX
           ? StatusMessages.stageInnerLineChange()
           : null;
  }

  @Nullable
  @Override
  public String getLineToLeftLabel() {
    return owner.displayedMode == CompareType.WORKING_TREE_VS_INDEX
           ? StatusMessages.stageLine()
           : null;
  }

  @Nullable
  @Override
  public String getSelectionToLeftLabel() {
    return owner.displayedMode == CompareType.WORKING_TREE_VS_INDEX
           ? StatusMessages.stageSelection()
           : null;
  }

  /**
   * The panel whose displayedMode picks every label and whose populateMenu extends both menus.
   */
  private final ConflictMergePanel owner;
}
