/*
 * Drag and drop for a table of commit groups. A drag carries items only when exactly one
 * CommitGroup is selected. Dropping it into a gap between rows moves it there. Dropping it onto a
 * row whose normalized subject matches its own opens a confirmation dialog, and on confirmation
 * SquashCommitsTask merges the two. The commits list and callback are shared with
 * SquashCommitsTask, which reads them directly through its owner reference.
 */
package norterex;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.eclipse.swt.widgets.Table;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CommitDropHandler implements DragSourcePolicy, DropHandler {

  /**
   * The callback to use.
   */
  final AcceleratorTable callback;

  /**
   * The commits to work on.
   */
  final ObservableItemList commits;

  /**
   * The parent for dialogs.
   */
  private final DialogParent shell;

  public CommitDropHandler(@NotNull AcceleratorTable callback,
                             @NotNull ObservableItemList commits,
                             @NotNull DialogParent shell) {
    // Each null argument is rejected with the zero-based position of the parameter, so none of the
    // three fields is ever null afterwards.
    if (callback == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else if (commits == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    } else if (shell == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
    } else {
      this.callback = callback;
      this.commits = commits;
      this.shell = shell;
    }
  }

  /**
   * Any row may start a drag; whether the drag carries anything is decided by createPayload.
   */
  public boolean canDragFrom(Table table, int index) {
    return true;
  }

  @NotNull
  public DragPayload createPayload(List selections, int index) {
    // Several selected rows, or an item that is not a CommitGroup, yield DragPayload.EMPTY;
    // canDropOn and canDropAt both accept only one CommitGroup.
    if (selections.size() == 1 && selections.get(0) instanceof CommitGroup) {
      DragPayload payload = DragPayload.of(selections);
      if (payload == null) {
        throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
        return payload;
      }
    } else {
      DragPayload dragPayload = DragPayload.EMPTY;
      if (dragPayload == null) {
        throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
        return dragPayload;
      }
    }
  }

  @Nullable
  public TransferHandler getTransferHandler() {
    return null;
  }

  public boolean canDropOn(@NotNull List payload, int index) {
    if (payload == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else if (payload.size() == 1 && payload.get(0) instanceof CommitGroup) {
      CommitGroup dragged = (CommitGroup)payload.get(0);
      // A group no longer in the list gives -1 and is refused below.
      int sourceIndex = this.commits.indexOf(dragged);
      if (sourceIndex < 0) {
        return false;
      } else {
        // The index is a gap between rows, so the gaps directly before and after the source would
        // leave it where it is. For example, with the source at row 3, gaps 3 and 4 are refused
        // and gaps 2 or 5 are accepted.
        return index < sourceIndex || index > sourceIndex + 1;
      }
    } else {
      return false;
    }
  }

  public void dropOn(@NotNull List payload, int index) {
    if (payload == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else if (!canDropOn(payload, index)) {
      return;
    } else {
      CommitGroup dragged = (CommitGroup)payload.get(0);
      int sourceIndex = this.commits.indexOf(dragged);
      this.commits.remove(sourceIndex);
      // Removing the source shifts every later row up by one. For example, with the source at 1
      // and gap 4 (before old row 4), old row 4 is now at 3, so inserting at 3 lands just before
      // it.
      if (index > sourceIndex) {
        index--;
      }

      this.commits.add(index, dragged);
      List list = Collections.singletonList(dragged);
      // The moved group becomes the selection, passed as both arguments.
      this.callback.updateSelection(list, list);
    }
  }

  public boolean canDropAt(@NotNull List payload, int row, int column) {
    if (payload == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else if (payload.size() != 1) {
      return false;
    } else if (row >= 0 && row < this.commits.size()) {
      Object candidate = payload.get(0);
      if (!(candidate instanceof CommitGroup)) {
        return false;
      } else {
        CommitGroup dragged = (CommitGroup)candidate;
        if (row == this.commits.indexOf(dragged)) {
          return false;
        } else {
          CommitGroup target = (CommitGroup)this.commits.get(row);
          return Objects.equals(
              CommitSelections.normalizeSubject(dragged.getKey()),
              CommitSelections.normalizeSubject(target.getKey())
          );
        }
      }
    } else {
      return false;
    }
  }

  public void dropAt(@NotNull List payload, int row, int column) {
    if (payload == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      // Here only the row range and that source and row differ are checked; the subject match that
      // canDropAt tests is not repeated.
      Assertions.check(payload.size() == 1);
      if (row >= 0 && row < this.commits.size()) {
        CommitGroup dragged = (CommitGroup)payload.get(0);
        int sourceIndex = this.commits.indexOf(dragged);
        if (sourceIndex >= 0 && sourceIndex != row) {

          CommitGroup target = (CommitGroup)this.commits.get(row);
          // Plural "s" is added per side for groups, e.g. "The dragged commits A, B will be
          // amend-committed to the dropped commit C."
          StringBuilder sb = new StringBuilder();
          sb.append("The dragged commit");
          if (dragged.isGroup()) {
            sb.append("s");
          }

          sb.append(" ");
          sb.append(dragged.describe());
          sb.append(" will be amend-committed to the dropped commit");
          if (target.isGroup()) {
            sb.append("s");
          }

          sb.append(" ");
          sb.append(target.describe());
          sb.append(".");
          CheckboxDialog dialog = new CheckboxDialog("Move and Squash",
              "Do you want to squash the commits?",
              sb.toString(), "Move and Squash Commit", false, null, this.shell);
          // The squash runs only if the user confirms, using the source and target indexes
          // captured at this point.
          dialog.showAndRunOnConfirm(new SquashCommitsTask(this, sourceIndex, row, dragged, target));
        }
      }
    }
  }

}
