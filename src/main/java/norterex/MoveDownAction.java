/*
 * Moves the single selected item of the chooser's list one place down. checkActive enables the
 * action only when one item is selected and it is not last. The move is a remove followed by a
 * reinsert between beginUpdate and endUpdate on the list's update guard. Afterwards the item is
 * reselected and focus returns to the given control.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class MoveDownAction extends AbstractNodeBase {
  private final Control control;

  public MoveDownAction(@NotNull RowSelectionModel context, @NotNull KeyedDualTableChooser chooser, @NotNull Control control) {
    super(context, chooser);
    this.control = control;
    this.setName(DialogStrings.getMoveDownLabel());
    this.setKeystroke(KeyedDualTableChooser.moveDownKeyStroke);
    this.register();
  }

  @Override
  protected boolean checkActive(@NotNull RowSelectionModel context) {
    if (!super.checkActive(context)) {
      return false;
    } else {
      Object item = context.getSingleItem();
      if (item == null) {
        return false;
      } else {
        List list = ((DualTableChooserOptions)this.getNode().getModel()).getList();
        int size = list.size();
        // An empty list disables the action. The last element is compared by identity, so an equal
        // but distinct object in the last slot does not disable it.
        return size > 0 && list.get(size - 1) != item;
      }
    }
  }

  protected void doMoveDown(@NotNull RowSelectionModel context) {
    ObservableItemList list = ((DualTableChooserOptions)this.getNode().getModel()).getList();
    Object item = context.getSingleItem();
    // Example: in [a, b, c] with b at index 1, remove gives [a, c] and add at index 2 gives [a, c,
    // b].
    int index = list.indexOf(item);
    list.getUpdateGuard().beginUpdate();

    // The finally block makes sure endUpdate is called even if remove or add throws, so the guard
    // is never left mid-update.
    try {
      list.remove(index);
      list.add(index + 1, item);
    } finally {
      list.getUpdateGuard().endUpdate();
    }

    this.getConfig().selectItem(item);
    DpiUtil.focusControl(this.control);
  }

  @Override
  protected void performOn(@NotNull Object target) {
    this.doMoveDown((RowSelectionModel)target);
  }

  @Override
  protected boolean isApplicableTo(@NotNull Object target) {
    return this.checkActive((RowSelectionModel)target);
  }
}
