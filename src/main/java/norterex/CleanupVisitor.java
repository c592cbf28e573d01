/*
 * Collects what to prune from one menu and then deletes it from the owner's children in
 * removeCollected. The items pruned are wrappers of empty sub menus, separators that open the menu
 * or follow another separator, and a separator left at the end.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

final class CleanupVisitor
  extends ItemVisitor {
  private final List collected = new ArrayList();
  private final List collectedSeparators = new ArrayList();
  private int separatorCount;
  /**
   * True at the start and right after a separator, so a separator seen while it holds is
   * redundant.
   */
  private boolean keepLast = true;
  private MenuStructureItem lastItem;
  final MenuStructure owner;

  CleanupVisitor(final MenuStructure owner) {
    super();
    this.owner = owner;
  }

  @Override
  public void visitAction(@NotNull final ActionId actionId) {
    this.keepLast = false;
    this.lastItem = null;
  }

  @Override
  public void visitSeparator() {
    // Separators are tracked by their position among the separators of the menu.
    final MenuStructureItem elem = MenuSeparator.create();
    final Integer index = Integer.valueOf(this.separatorCount++);
    // Example: children [action, separator] give index 0 to lastItem with separatorCount 1, so
    // removeCollected drops it as the last separator.
    if (this.keepLast) {
      this.collectedSeparators.add(index);
    } else {
      this.lastItem = elem;
    }
    this.keepLast = true;
  }

  @Override
  public void visitMenu(@NotNull final MenuStructure subMenu) {
    if (subMenu.getCount() > 0) {
      this.keepLast = false;
      this.lastItem = null;
    } else {
      // An empty sub menu leaves keepLast unchanged, so separators around it are judged as if it
      // were absent. Its wrapper is found by identity.
      for (final Object child : this.owner.children) {
        final MenuStructureItem elem = (MenuStructureItem)child;
        if (elem instanceof SubMenuItem) {
          final SubMenuItem item = (SubMenuItem)elem;
          if (item.getSubMenu() == subMenu) {
            this.collected.add(elem);
          }
        }
      }
    }
  }

  @Override
  public void visitId(@NotNull final String id) {
    this.keepLast = false;
    this.lastItem = null;
  }

  public void removeCollected() {
    // Collected sub menus are removed by equality; separators are removed by their position.
    this.owner.children.removeAll(this.collected);
    // Removing the sub menu wrappers first leaves the positions intact, since separator indexes
    // count separators only.
    final MenuStructureItem probe = MenuSeparator.create();
    int separator = 0;
    for (final Iterator it = this.owner.children.iterator(); it.hasNext();) {
      if (probe.equals(it.next())) {
        final int index = separator++;
        if (this.collectedSeparators.contains(Integer.valueOf(index))
            || (this.lastItem != null && index == this.separatorCount - 1)) {
          it.remove();
        }
      }
    }
  }
}
