package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Marks separators at the start or directly after another separator, empty sub menus, and the last
 * separator when nothing follows it.
 */
final class CleanupVisitor
  extends ItemVisitor {
  private final List collected = new ArrayList();
  /**
   * Starts true so a separator before any item is removed.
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
    // A fresh separator is used for removal, so removal depends on separator equality rather than
    // on identity.
    final MenuStructureItem elem = MenuSeparator.create();
    if (this.keepLast) {
      this.collected.add(elem);
    } else {
      this.lastItem = elem;
    }
    // A separator right after this one will be collected as a duplicate.
    this.keepLast = true;
  }

  @Override
  public void visitMenu(@NotNull final MenuStructure subMenu) {
    // A non-empty sub menu counts as content; an empty one is removed and leaves keepLast as it
    // is, so separators around it still collapse.
    if (subMenu.getCount() > 0) {
      this.keepLast = false;
      this.lastItem = null;
    } else {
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
    // removeAll drops every element equal to a collected one, so with equal separators one entry
    // can remove several.
    this.owner.children.removeAll(this.collected);
    if (this.lastItem != null) {
      this.owner.children.remove(this.lastItem);
    }
  }
}
