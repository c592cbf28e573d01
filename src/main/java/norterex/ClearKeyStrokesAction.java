/*
 * Command that strips the key stroke from every selected menu entry and refreshes those rows in
 * the editor table. It runs only while its selection model is active and the selection is not
 * empty.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

class ClearKeyStrokesAction
  extends RowSelectionFilter {
  final AcceleratorEditor owner;

  ClearKeyStrokesAction(final AcceleratorEditor owner, final NodeSelection nodeSelection) {
    super(nodeSelection);
    this.owner = owner;
  }

  protected boolean isApplicable(@NotNull final NodeSelection model) {
    return super.checkActive(model) && model.getSelectionSet().size() >= 1;
  }

  protected void removeItems(@NotNull final NodeSelection model) {
    final Set items = model.getSelectionSet();
    for (final Object object : items) {
      final MenuItemEntry entry = (MenuItemEntry)object;
      entry.setKeyStroke(null);
    }
    // Tells the table about the changed entries, passing the selection as both arguments.
    this.owner.table.updateSelection(items, items);
  }

  @Override
  protected boolean checkActive(@NotNull final RowSelectionModel model) {
    // Each override casts to NodeSelection, so this filter works only with that model.
    return this.isApplicable((NodeSelection)model);
  }

  @Override
  protected void performOn(@NotNull final Object model) {
    this.removeItems((NodeSelection)model);
  }

  @Override
  protected boolean isApplicableTo(@NotNull final Object model) {
    return this.isApplicable((NodeSelection)model);
  }
}
