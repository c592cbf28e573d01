/*
 * Adds a context-menu entry that replaces the right-panel segment matching the segment under the
 * caret on the left. addMenuItem checks the label and that the right panel can be edited, then
 * asks createAction for a Runnable. It wraps that Runnable in a MenuItemAction, which passes it to
 * the BlockTakeHook when chosen. createMenuItems goes through the same static path, using the
 * subclass label and the DUMMY hook.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractRevisionMenu implements LineDecorator {

  /**
   * Passed to MenuItemAction as its forward flag.
   */
  private final boolean enabled;
  private final AbstractHistoryPanel leftDoc;
  private final AbstractHistoryPanel rightDoc;

  @Nullable
  protected abstract String getLabel();

  public static void addMenuItem(@Nullable String label, int caretLine, @Nullable Integer caretOffset, @NotNull MenuBuilder builder, AbstractHistoryPanel leftDoc,
      AbstractHistoryPanel rightDoc, boolean enabled, BlockTakeHook callback) {
    if (label == null) {
      return;
    }
    // Same gate as in the named menu: the right panel must be laid out, have a selection mode
    // other than NONE, and be editable and visible.
    if (!rightDoc.layoutChildren() || rightDoc.getDetails() == SelectionMode.NONE || !rightDoc.isEditable() || !rightDoc.isVisible()) {
      return;
    }
    Runnable action = createAction(leftDoc, rightDoc, caretLine, caretOffset);
    UiAction uiAction = new MenuItemAction(label, action, callback, enabled);
    // A null action leaves the entry shown but disabled.
    uiAction.setEnabledByUser(action != null);
    builder.addNonDefault(uiAction);
  }

  protected AbstractRevisionMenu(boolean isIncoming, @NotNull AbstractHistoryPanel leftDoc, @NotNull AbstractHistoryPanel rightDoc) {
    this.enabled = isIncoming;
    this.leftDoc = leftDoc;
    this.rightDoc = rightDoc;
  }

  @Override
  public void createMenuItems(int caretLine, @Nullable Integer caretOffset, @NotNull Menu menu, @NotNull MenuBuilder builder) {
    addMenuItem(getLabel(), caretLine, caretOffset, builder, leftDoc, rightDoc, enabled, BlockTakeHook.DUMMY);
  }

  // Finds the segment under the caret and builds an action that copies its lines into the matching range of the other side.
  @Nullable
  private static Runnable createAction(AbstractHistoryPanel fromDoc, AbstractHistoryPanel toDoc, int caretLine, @Nullable Integer caretOffset) {
    PositionIndex fromModel = fromDoc.getModel();
    PositionIndex toModel = toDoc.getModel();
    // The caret offset is needed to choose among the entries on the caret line; without it no
    // action is built.
    if (caretOffset == null) {
      return null;
    }
    int offset = caretOffset.intValue();
    List<HistoryLine> candidates = fromModel.entriesAt(caretLine);
    if (candidates == null) {
      return null;
    }
    // These are arrays so the loop can fill them and the lambda can capture range. range[1] holds
    // a length, not an end offset.
    SegmentBuilder[] matchedSegment = new SegmentBuilder[1];
    int[] range = new int[] { -1, -1 };
    for (HistoryLine candidate : candidates) {
      int candidateStart = fromModel.startOfEntry(candidate).intValue();
      int candidateEnd = fromModel.endOfEntry(candidate).intValue();
      // Both bounds are inclusive, so an offset exactly at an entry's end still matches. The first
      // matching candidate wins.
      if (candidateStart <= offset && offset <= candidateEnd) {
        SegmentBuilder segment = candidate.getOwner();
        matchedSegment[0] = segment;
        range[0] = fromModel.startOfEntry(segment.getFirstSpan()).intValue();
        // If the segment's first span starts at 40 and its last span ends at 75, range becomes
        // {40, 35}.
        range[1] = fromModel.endOfEntry(segment.getLastSpan()).intValue() - range[0];
        break;
      }
    }
    if (matchedSegment[0] == null) {
      return null;
    }
    // The matched segment's parent is what gets located in the target model.
    SegmentBuilder parent = matchedSegment[0].getParent();
    Integer matchingStart = toModel.startOfEntry(parent.getFirstSpan());
    // If the parent's first span has no position on the target side, no action is offered. The end
    // position is asserted non-null instead.
    if (matchingStart == null) {
      return null;
    }
    int startOffset = matchingStart.intValue();
    int endOffset = Assertions.checkNotNull(toModel.endOfEntry(parent.getLastSpan())).intValue();
    // The source text is read when the action runs, but the offsets are fixed at the moment the
    // action is built.
    return () -> toDoc.replaceText(startOffset, endOffset - startOffset, fromDoc.getText(range[0], range[1]));
  }
}
