/*
 * Edit action, also used as the table's activation handler, for a single selected item. It hands
 * the item to the binding's runOnClick together with a callback. That callback fires a list
 * update, reselects the item and then runs an optional follow-up.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SelectItemAction extends AbstractNodeBase {
  public SelectItemAction(@NotNull RowSelectionModel context, @NotNull ActionBarBuilder builder) {
    super(context, builder);
    this.setName(DialogStrings.getEditLabel());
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

  protected void doSelect(@NotNull RowSelectionModel context) {
    this.selectAndRun(context, (Runnable)null);
  }

  /**
   * afterSelect runs last and only inside the callback, so it runs only if the binding invokes
   * that callback. Subclasses reach this through the protected final method.
   */
  protected final void selectAndRun(RowSelectionModel context, @Nullable Runnable afterSelect) {
    ListBinding binding = this.getNode().getModel();
    Object item = Assertions.checkNotNull(context.getSingleItem());
    binding.runOnClick(item, this.getNode(), () -> {
      binding.getList().fireUpdate();
      this.getConfig().selectItem(item);
      if (afterSelect != null) {
        afterSelect.run();
      }

    });
  }

  @Override
  protected void performOn(@NotNull Object target) {
    this.doSelect((RowSelectionModel)target);
  }

  @Override
  protected boolean isApplicableTo(@NotNull Object target) {
    return this.checkActive((RowSelectionModel)target);
  }
}
