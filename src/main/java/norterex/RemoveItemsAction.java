/*
 * Delete action, bound to the Del key, that removes every selected item. It is enabled only when
 * the selection set is non-empty. After the removal it selects the row at the old selection index,
 * clamped to the new last row.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;

public class RemoveItemsAction extends AbstractNodeBase {
  public RemoveItemsAction(@NotNull RowSelectionModel context, @NotNull ActionBarBuilder builder) {
    super(context, builder);
    this.setName(DialogStrings.getRemoveLabel());
    this.setKeystroke(Accelerator.of(0, SWT.DEL));
    this.register();
  }

  @Override
  protected boolean checkActive(@NotNull RowSelectionModel context) {
    if (!super.checkActive(context)) {
      return false;
    } else {
      return context.getSelectionSet().size() > 0;
    }
  }

  protected void doRemove(@NotNull RowSelectionModel context) {
    ObservableItemList list = this.getNode().getModel().getList();
    // The index is read before removal. Example: with 5 items, index 4 and 2 removed, the size
    // becomes 3 and min(4, 2) selects row 2. Removing everything gives min(previous, -1), which is
    // -1.
    int previousIndex = this.getConfig().getSelectionIndex();
    list.removeAll(context.getSelectionSet());
    int newIndex = Math.min(previousIndex, list.size() - 1);
    this.getConfig().selectRow(newIndex);
  }

  @Override
  protected void performOn(@NotNull Object target) {
    this.doRemove((RowSelectionModel)target);
  }

  @Override
  protected boolean isApplicableTo(@NotNull Object target) {
    return this.checkActive((RowSelectionModel)target);
  }
}
