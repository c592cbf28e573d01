package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds a menu bar.
 *
 * @see MenuStructure
 * @see MnemonicAssigner
 */
public final class MenuBuilder2 {

  /** List of MenuItems. */
  private final List items = new ArrayList();

  /** List of menus which are created by this MenuBuilder. */
  private final List createdItems = new ArrayList();

  /**
   * Visits the items that are created from MenuStructure instances.
   *
   * @param visitor The visitor that visits the items.
   */
  public void visitItems(@NotNull final ItemVisitor visitor) {
    for (final Object object : this.items) {
      final MenuStructure structure = (MenuStructure)object;
      visitor.visitMenu(structure);
    }
  }

  /**
   * Visits all items (created from MenuStructure or created by addMenu/addSubMenu).
   *
   * @param visitor The visitor that visits the items.
   */
  public void visitAll(@NotNull final ItemVisitor visitor) {
    // Structures added with addItem are visited first, then those from addMenu and addSubMenu, in
    // creation order.
    this.visitItems(visitor);
    for (final Object object : this.createdItems) {
      final MenuStructure structure = (MenuStructure)object;
      visitor.visitMenu(structure);
    }
  }

  /**
   * Adds a MenuItem of a MenuStructure.
   *
   * @param item The MenuStructure to add.
   */
  public void addItem(@NotNull final MenuStructure item) {
    this.items.add(item);
  }

  /**
   * Creates an additional menu structure whose actions get bound to the shell.
   *
   * @param name The name of the menu.
   * @return The created MenuStructure.
   */
  @NotNull
  public MenuStructure addMenu(@NotNull final String name) {
    // The suffix marks menus created through this builder; it is part of the name the structure
    // carries.
    final MenuStructure item = new MenuStructure(name + " \u2630");
    this.createdItems.add(item);
    return item;
  }

  /**
   * Creates an additional menu structure whose actions get bound to the shell.
   *
   * @param name The name of the sub menu.
   * @return The created MenuStructure.
   * @see #addMenu(String)
   */
  @NotNull
  public MenuStructure addSubMenu(@NotNull final String name) {
    final MenuStructure item = new MenuStructure(name + " \u25a4");
    this.createdItems.add(item);
    return item;
  }

  /**
   * Creates the items in the menu bar of the given shell.
   *
   * @param provider The action provider.
   * @param toolBarFactory The item contributor, can be <tt>null</tt>.
   * @param shell The shell in whose menu bar to create the items.
   */
  public void buildMenuBar(@NotNull final ActionLookup provider, @Nullable final MenuContributor toolBarFactory, @NotNull final Shell shell) {
    // Items are created before the handlers of the additional structures are bound to the shell;
    // only the menu bar path binds handlers, buildMenu does not.
    this.populate(provider, toolBarFactory, new MenuBarProvider(this, shell));
    this.installHandlers(provider, shell);
  }

  /**
   * Creates the items of the given menu.
   *
   * @param provider The action provider.
   * @param toolBarFactory The item contributor, can be <tt>null</tt>.
   * @param menu The menu in which to create the items.
   */
  public void buildMenu(@NotNull final ActionLookup provider, @Nullable final MenuContributor toolBarFactory, @NotNull final Menu menu) {
    // The given menu is used as is; no items are removed from it first.
    this.populate(provider, toolBarFactory, (MenuProvider)() -> menu);
  }

  /**
   * Removes menu items without children and menu items which lead to a menu without children.
   */
  public void removeEmpty() {
    final Iterator it = this.items.iterator();
    while (it.hasNext()) {
      final MenuStructure item = (MenuStructure)it.next();
      // Normalizing first matters: a structure whose children were all empty sub menus or stray
      // separators reaches zero and is then removed.
      item.normalize();
      if (item.getCount() == 0) {
        it.remove();
      }
    }
  }

  /**
   * Binds the actions of the additionally created menu structures to the given shell.
   *
   * @param provider The action provider to use for providing the UiActions.
   * @param parent The shell.
   */
  private void installHandlers(@NotNull final ActionLookup provider, @NotNull final Shell parent) {
    final HandlerVisitor visitor = new HandlerVisitor(this, provider, parent);
    for (final Object item : this.createdItems) {
      final MenuStructure structure = (MenuStructure)item;
      structure.accept(visitor);
    }
  }

  /**
   * Creates the menu items in the given parent menu.
   *
   * @param provider The action provider which provides the UiActions.
   * @param toolBarFactory The item contributor, can be <tt>null</tt>.
   * @param root The provider which provides the parent menu.
   */
  private void populate(@NotNull final ActionLookup provider, @Nullable final MenuContributor toolBarFactory, final MenuProvider root) {
    // One assigner collects all top-level items so mnemonics are assigned together across the
    // whole bar, and only after every item exists.
    final MnemonicAssigner mnemonicResources = MnemonicAssigner.create();
    for (final Object object : this.items) {
      final MenuStructure item = (MenuStructure)object;
      // The sub menu is created lazily by the walker, so a structure that yields no items adds no
      // entry to the parent menu.
      final ObjectFactory itemFactory = () -> SubMenuBuilder.createSubMenu(item.getName(), root.getMenu(), mnemonicResources);
      new MenuWalker(provider, toolBarFactory, new MenuItemFactory(), itemFactory).walk(item);
    }
    mnemonicResources.assign();
  }
}
