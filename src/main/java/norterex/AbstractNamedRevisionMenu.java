/*
 * Adds a context-menu entry that copies a block of left-panel lines over the linked block on the
 * right panel. addMenuItem builds a NamedRevisionMenu and calls its createMenuItems. That method
 * checks that the right panel can take edits and asks findBlock for a BlockReplaceAction. It then
 * wraps the result in a NamedMenuItemAction, which hands it to the callback when chosen.
 * Subclasses supply toTarget, which maps a left span to its counterpart in the right model.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractNamedRevisionMenu implements LineDecorator {

  /**
   * Holds the isIncoming constructor argument; NamedMenuItemAction passes it to beforeTakeBlock as
   * the direction flag.
   */
  final boolean enabled;
  private final AbstractHistoryPanel leftDoc;
  private final AbstractHistoryPanel rightDoc;
  private final String label;

  /**
   * findBlock calls this for both the first and the last span of the range, then looks the results
   * up in the right panel's model.
   */
  protected abstract ChainItem toTarget(ChainItem span);

  public static void addMenuItem(@Nullable String name, int line, @Nullable Integer offset, @NotNull Menu menu, @NotNull MenuBuilder builder, DiffEditorBase leftEditor, DiffEditorBase rightEditor, boolean isDistribution, BlockTakeHook callback) {
    // A null name adds no entry at all, so no NamedRevisionMenu is built.
    if (name == null) {
      return;
    }
    NamedRevisionMenu item = new NamedRevisionMenu(isDistribution, leftEditor, rightEditor, name, callback);
    item.createMenuItems(line, offset, menu, builder);
  }

  protected AbstractNamedRevisionMenu(boolean isIncoming, @NotNull AbstractHistoryPanel leftDoc, @NotNull AbstractHistoryPanel rightDoc, @NotNull String label) {
    this.enabled = isIncoming;
    this.leftDoc = leftDoc;
    this.rightDoc = rightDoc;
    this.label = label;
  }

  @Override
  public void createMenuItems(int line, @Nullable Integer offset, @NotNull Menu menu, @NotNull MenuBuilder builder) {
    // The entry is left out unless the right panel is laid out, has a selection mode other than
    // NONE, and is editable and visible.
    if (!rightDoc.layoutChildren() || rightDoc.getDetails() == SelectionMode.NONE || !rightDoc.isEditable() || !rightDoc.isVisible()) {
      return;
    }
    String actionName = getLabel();
    if (actionName == null) {
      return;
    }
    BlockReplaceAction replaceAction = findBlock(line);
    // A block of more than one line gets an "s" appended to the label, so a three-line block shows
    // the plural form.
    if (replaceAction != null && replaceAction.length > 1) {
      actionName += "s";
    }
    UiAction uiAction = new NamedMenuItemAction(this, actionName, replaceAction);
    // When no block was found, the entry is still added but disabled.
    uiAction.setEnabledByUser(replaceAction != null);
    builder.addNonDefault(uiAction);
  }

  protected BlockTakeHook getCallback() {
    return BlockTakeHook.DUMMY;
  }

  @Nullable
  protected String getLabel() {
    return label;
  }

  // Uses the selected lines, or the caret line if nothing is selected.
  @Nullable
  private BlockReplaceAction findBlock(int caretLine) {
    PositionIndex leftModel = leftDoc.getModel();
    PositionIndex rightModel = rightDoc.getModel();
    Point sel = leftDoc.getValue();
    int selStart = sel.x;
    int selEnd = sel.y;
    int startLine;
    int endLine;
    // A non-empty selection is turned from offsets into its first and last line.
    if (selStart != selEnd) {
      startLine = leftDoc.getLineAtOffset(selStart);
      endLine = leftDoc.getLineAtOffset(selEnd);
    } else {
      startLine = endLine = caretLine;
    }
    BlockSplit edge = leftDoc.getRange(startLine, endLine);
    if (edge == null) {
      return null;
    }
    ChainItem startSpan = (ChainItem) edge.getFirst();
    ChainItem endSpan = (ChainItem) edge.getSecond();
    int selStartIndex = leftModel.startIndex(startSpan);
    int selEndIndex = leftModel.endIndex(endSpan);
    // Both ends of the left range must have valid model indices, and later both mapped ends must
    // too; otherwise no action is offered.
    if (!PositionIndex.isValid(selStartIndex) || !PositionIndex.isValid(selEndIndex)) {
      return null;
    }
    ChainItem mappedStart = toTarget(startSpan);
    ChainItem mappedEnd = toTarget(endSpan);
    int mappedStartIndex = rightModel.startIndex(mappedStart);
    int mappedEndIndex = rightModel.endIndex(mappedEnd);
    if (!PositionIndex.isValid(mappedStartIndex) || !PositionIndex.isValid(mappedEndIndex)) {
      return null;
    }
    int startOffset = Math.max(selStartIndex, startLine);
    int endOffset = Math.min(selEndIndex, endLine + 1);
    int leftStartLen = leftModel.lengthOf(startSpan);
    int leftEndLen = leftModel.lengthOf(endSpan);
    int rightStartLen = rightModel.lengthOf(mappedStart);
    int rightEndLen = rightModel.lengthOf(mappedEnd);
    if (leftStartLen <= 0 || leftEndLen <= 0 || rightStartLen != 0 || rightEndLen != 0) {
      return startLine == endLine && leftStartLen > 0 && leftStartLen == rightStartLen ? new BlockReplaceAction(startOffset, 1, leftDoc, mappedStartIndex + startOffset - selStartIndex, 1, rightDoc) : null;
    }
    // The clamped left lines replace the whole mapped right range, from mappedStartIndex to
    // mappedEndIndex.
    return new BlockReplaceAction(startOffset, endOffset - startOffset, leftDoc, mappedStartIndex, mappedEndIndex - mappedStartIndex, rightDoc);
  }
}
