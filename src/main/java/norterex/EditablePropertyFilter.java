/*
 * Selection action that is active only when the base check passes and the model's single item
 * exists and is not read-only.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class EditablePropertyFilter extends SelectItemAction {
  final LowLevelPropertiesPage owner;

  EditablePropertyFilter(LowLevelPropertiesPage owner, RowSelectionModel model, ActionBarBuilder builder) {
    super(model, builder);
    this.owner = owner;
  }

  @Override
  protected boolean checkActive(@NotNull RowSelectionModel model) {
    if (super.checkActive(model)) {
      Property property = (Property) model.getSingleItem();
      // A null single item makes the action inactive.
      return property != null && !property.isReadOnly();
    } else {
      return false;
    }
  }

  @Override
  protected boolean isApplicableTo(@NotNull Object o) {
    return this.checkActive((RowSelectionModel) o);
  }
}
