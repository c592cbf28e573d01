/*
 * Fills a menu from a collection of tool variables. Each non-null entry adds itself through the
 * owner panel's variables field, and each null entry makes the menu call refreshDirty instead.
 */
package norterex;

import java.util.Collection;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

class FileColumnApplier extends AbstractMenuHandler {
  /**
   * Every element is cast to ToolVariable in buildMenu, so an element of any other type throws
   * ClassCastException there.
   */
  final Collection items;
  final ToolParametersPanel owner;

  FileColumnApplier(ToolParametersPanel owner, Collection items) {
    this.owner = owner;
    this.items = items;
  }

  @Override
  protected void buildMenu(@NotNull MenuBuilder menu) {
    if (menu == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      Iterator iterator = this.items.iterator();

      while(iterator.hasNext()) {
        ToolVariable variable = (ToolVariable)iterator.next();
        // A null entry adds no item; FileComparatorEditor puts nulls between variable groups in
        // the list it hands to its panels.
        if (variable == null) {
          menu.refreshDirty();
        } else {
          variable.addToMenu(menu, this.owner.variablesField);
        }
      }

    }
  }
}
