/*
 * Builds a context-menu entry that copies the text selected in one history pane (original) over
 * the matching range of another (leftSide). addMenuItems builds a SelectionMenu and calls
 * createMenuItems, which adds the entry only when the target pane passes its layout, selection,
 * editable and visibility checks and a label exists. createReplaceAction maps both selection ends
 * to target offsets through mapOffset, which lets the subclass translate the line's chain item
 * through toTarget and uses mapOffsetInLine for partial lines. The returned action captures both
 * panes' modification counts and does nothing if either has moved on.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractSelectionMenu implements LineDecorator {
  private final AbstractHistoryPanel original;
  private final AbstractHistoryPanel leftSide;
  final boolean rightSide;
  private final String command;

  protected abstract ChainItem toTarget(ChainItem item);

  /**
   * A null command adds nothing, but menu and destination are still checked first.
   */
  public static void addMenuItems(@Nullable String command, int switchMenu, @Nullable Integer position, @NotNull Menu menu, @NotNull MenuBuilder destination, DiffEditorBase original, DiffEditorBase left, BlockTakeHook placement, boolean rightSide) {
    if (menu == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
    if (destination == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
    if (command == null) {
      return;
    }

    (new SelectionMenu(rightSide, original, left, command, placement)).createMenuItems(switchMenu, position, menu, destination);
  }

  protected AbstractSelectionMenu(boolean rightSide, @NotNull AbstractHistoryPanel original, @NotNull AbstractHistoryPanel leftSide, @NotNull String command) {
    if (original == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    if (leftSide == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
    if (command == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
    this.rightSide = rightSide;
    this.original = original;
    this.leftSide = leftSide;
    this.command = command;
  }

  @Override
  public void createMenuItems(int switchMenu, @Nullable Integer position, @NotNull Menu menu, @NotNull MenuBuilder destination) {
    if (menu == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
    if (destination == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
    // If any of these checks fails, the target cannot take a replacement, so no item is added.
    if (!this.leftSide.layoutChildren() || this.leftSide.getDetails() == SelectionMode.NONE || !this.leftSide.isEditable() || !this.leftSide.isVisible()) {
      return;
    }

    String label = this.getLabel();
    if (label == null) {
      return;
    }

    // A null action still produces an item, shown disabled.
    Runnable action = this.createReplaceAction();
    UiAction item = new NotifyTask(this, label, action);
    item.setEnabledByUser(action != null);
    destination.addNonDefault(item);
  }

  protected BlockTakeHook getPlacement() {
    return BlockTakeHook.DUMMY;
  }

  @Nullable
  protected String getLabel() {
    return this.command;
  }

  @Nullable
  private Runnable createReplaceAction() {
    // x and y hold the selection's start and end offsets; an empty selection (x == y) yields no
    // action.
    Point selection = this.original.getValue();
    int selectionStart = selection.x;
    int selectionEnd = selection.y;
    if (selectionStart == selectionEnd) {
      return null;
    }

    int destStart = this.mapOffset(selectionStart);
    int destEnd = this.mapOffset(selectionEnd);
    // mapOffset returns -1 when an end cannot be placed in the target.
    if (destStart < 0 || destEnd < 0) {
      return null;
    }

    // l is the source length, asserted positive; m is the target length to overwrite, and an
    // inverted range gives no action. E.g. selection 10..25 mapped to 40..52 replaces 12 target
    // characters with 15 source ones.
    int l = selectionEnd - selectionStart;
    Assertions.check(l > 0);
    int m = destEnd - destStart;
    if (m < 0) {
      return null;
    }

    // Modification counts at creation time, compared when the action runs.
    long originalState = this.original.getModCount();
    long leftState = this.leftSide.getModCount();
    return () -> {
      // skip if either side was modified since the action was created
      if (originalState != this.original.getModCount() || leftState != this.leftSide.getModCount()) {
        return;
      }

      String text = this.original.getText(selectionStart, l);
      String lineDelimiter = this.original.getStyledText().getContent().getLineDelimiter();
      // A selection reaching the end of the source text gets the source content's line delimiter
      // appended when it lacks one.
      if (selectionStart + l == this.original.getCharCount() && !text.endsWith(lineDelimiter)) {
        text = text + lineDelimiter;
      }

      this.leftSide.replaceText(destStart, m, text);
    };
  }

  /**
   * Finds the chain item on the offset's line, translates it with toTarget and looks up both start
   * indexes; returns -1 when there is no item or either index is invalid.
   */
  private int mapOffset(int offset) {
    PositionIndex selectionIndex = this.original.getModel();
    PositionIndex cacheIndex = this.leftSide.getModel();
    int line = this.original.getLineAtOffset(offset);
    ChainItem item = this.original.getItemAt(line);
    if (item == null) {
      return -1;
    } else {
      ChainItem translated = this.toTarget(item);
      int originalCacheId = selectionIndex.startIndex(item);
      int leftCacheId = cacheIndex.startIndex(translated);
      if (PositionIndex.isValid(originalCacheId) && PositionIndex.isValid(leftCacheId)) {
        // The getLineLength values at the two start indexes act as each item's start offset; the
        // source one must not exceed offset.
        int originalOffset = this.original.getLineLength(originalCacheId);
        int leftOffset = this.leftSide.getLineLength(leftCacheId);
        Assertions.check(originalOffset <= offset);
        // When canRedo holds the distance from the start is kept, e.g. offset 130, source start
        // 100, target start 400 gives 430; otherwise a start maps to the start, an empty target
        // item maps everything to its start, and the rest goes to mapOffsetInLine.
        if (item.getItem().canRedo()) {
          return offset - originalOffset + leftOffset;
        } else if (offset == originalOffset) {
          return leftOffset;
        } else if (cacheIndex.lengthOf(translated) == 0) {
          return leftOffset;
        } else {
          return this.mapOffsetInLine(offset, line, selectionIndex, cacheIndex);
        }
      } else {
        return -1;
      }
    }
  }

  /**
   * Walks the line's entries in order, pairing each with the first span of its owner's parent in
   * the target index; returns -1 on missing entries, invalid indexes or an entry ending on another
   * line.
   */
  private int mapOffsetInLine(int offset, int line, PositionIndex selectionIndex, PositionIndex cacheIndex) {
    List entries = selectionIndex.entriesAt(line);
    if (entries == null) {
      return -1;
    }

    // entries ending before the offset carry the mapping forward; the first entry reaching it decides
    int result = -1;
    for (HistoryLine entry : (List<HistoryLine>) entries) {
      int destinationStart = selectionIndex.startOfEntryIndex(entry);
      int destinationEnd = selectionIndex.endOfEntryIndex(entry);
      if (!PositionIndex.isValid(destinationStart) || !PositionIndex.isValid(destinationEnd)) {
        return -1;
      }

      if (this.original.getLineAtOffset(destinationEnd) != line) {
        return -1;
      }

      HistoryLine previous = entry.getOwner().getParent().getFirstSpan();
      int lineStart = cacheIndex.startOfEntryIndex(previous);
      int lineEnd = cacheIndex.endOfEntryIndex(previous);
      if (!PositionIndex.isValid(lineStart) || !PositionIndex.isValid(lineEnd)) {
        return -1;
      }

      // E.g. entry 10..20 with counterpart 50..58 and offset 25 gives 25 - 20 + 58 = 63, kept
      // unless a later entry decides.
      if (offset > destinationEnd) {
        result = offset - destinationEnd + lineEnd;
        continue;
      }

      // An offset at or before the entry start keeps its distance from the counterpart start.
      if (offset <= destinationStart) {
        return offset - destinationStart + lineStart;
      }

      // An empty counterpart gets the same relative mapping; within a non-empty one only the
      // entry's end maps, to the counterpart end, and other offsets give -1.
      if (lineEnd - lineStart == 0) {
        return offset - destinationStart + lineStart;
      }

      if (offset == destinationEnd) {
        return lineEnd;
      }

      return -1;
    }
    // The last carried-forward value, or -1 for an empty entry list.
    return result;
  }
}
