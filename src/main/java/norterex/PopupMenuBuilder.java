/*
 * Builds the property table's context menu. The filter action is added with add and the two other
 * actions with addNonDefault, and refreshDirty is called between the first and second item.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class PopupMenuBuilder extends AbstractMenuHandler {
  final SelectItemAction filter;
  final UiAction firstItem;
  final UiAction secondItem;
  final LowLevelPropertiesPage owner;

  PopupMenuBuilder(LowLevelPropertiesPage owner, SelectItemAction filter, UiAction firstItem, UiAction secondItem) {
    this.owner = owner;
    this.filter = filter;
    this.firstItem = firstItem;
    this.secondItem = secondItem;
  }

  @Override
  protected void buildMenu(@NotNull MenuBuilder builder) {
    builder.add(this.filter);
    builder.addNonDefault(this.firstItem);
    builder.refreshDirty();
    builder.addNonDefault(this.secondItem);
  }
}
