/*
 * Add action: it chooses an insert index from the current selection, then lets the list binding
 * produce an item. The item is inserted at that index unless it is already in the list, and is
 * selected afterwards. The action registers itself on construction.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class InsertItemAction extends AbstractNodeBase {
  public InsertItemAction(@NotNull RowSelectionModel context, @NotNull ActionBarBuilder builder) {
    super(context, builder);
    this.setName(DialogStrings.getAddLabel());
    this.register();
  }

  protected void doInsert(@NotNull RowSelectionModel context) {
    ListBinding binding = this.getNode().getModel();
    int index = this.findInsertIndex(context, binding);
    // The index is computed before select runs, so it reflects the selection at the time of the
    // click. An item already in the list is only selected, not added again.
    binding.select(this.getNode(), (Object)null, (item) -> {
      if (binding.getList().indexOf(item) < 0) {
        binding.getList().add(index, item);
      }

      this.getConfig().selectItem(item);
    });
  }

  // Inserts at the selected row, or appends when no valid row is selected.
  private int findInsertIndex(RowSelectionModel context, ListBinding binding) {
    int index = context.getSelectedRow();
    if (!MathUtil.inRange(0, index, binding.getList().size() - 1)) {
      index = binding.getList().size();
    }

    return index;
  }

  @Override
  protected void performOn(@NotNull Object target) {
    this.doInsert((RowSelectionModel)target);
  }
}
