/*
 * Copy action, created only through initReplaceAction. For a single selected item, it asks the
 * binding to produce an item from it and inserts the result at the original's index, pushing the
 * original down. Nothing is inserted if the result is already in the list; either way the result
 * is selected.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class ReplaceItemAction extends AbstractNodeBase {
  public ReplaceItemAction(@NotNull RowSelectionModel context, @NotNull ActionBarBuilder builder) {
    super(context, builder);
    this.setName(DialogStrings.getCopyLabel());
    this.register();
  }

  @Override
  protected boolean checkActive(@NotNull RowSelectionModel context) {
    if (!super.checkActive(context)) {
      return false;
    } else {
      return context.getSingleItem() != null;
    }
  }

  protected void doReplace(@NotNull RowSelectionModel context) {
    Object original = Assertions.checkNotNull(context.getSingleItem());
    ListBinding binding = this.getNode().getModel();
    ObservableItemList list = binding.getList();
    // The index is captured before select runs. Example: in [a, b] with original b at index 1, a
    // new item x gives [a, x, b]. If the binding returns b itself, indexOf finds it, so nothing is
    // inserted and b is only reselected.
    int index = list.indexOf(original);
    binding.select(this.getNode(), original, (item) -> {
      if (list.indexOf(item) < 0) {
        list.add(index, item);
      }

      this.getConfig().selectItem(item);
    });
  }

  @Override
  protected void performOn(@NotNull Object target) {
    this.doReplace((RowSelectionModel)target);
  }

  @Override
  protected boolean isApplicableTo(@NotNull Object target) {
    return this.checkActive((RowSelectionModel)target);
  }
}
