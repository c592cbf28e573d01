package norterex;

import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;

/**
 * Builds a sub menu.
 *
 */
public final class SubMenuBuilder {
  private final MnemonicAssigner resources;
  private final ObjectFactory factory;
  private Menu menu;
  private boolean pendingSeparator;

  /**
   * Creates a sub menu in the given menu.
   *
   * @param name The name of the sub menu.
   * @param parent The parent menu.
   * @param resources The resource manager of which to register resources.
   * @return The created sub menu.
   */
  @NotNull
  public static Menu createSubMenu(final String name, final Menu parent, final MnemonicAssigner resources) {
    // Style 64 is SWT.CASCADE, needed for the item to open the sub menu.
    final Menu menu = new Menu(parent);
    final MenuItem item = new MenuItem(parent, 64);
    item.setText(name);
    item.setMenu(menu);
    // The cascade item is registered with the given assigner, so it takes part in that assigner's
    // mnemonic pass.
    resources.addMenuItem(item);
    return menu;
  }

  /**
   * Creates an SubMenuBuilder.
   *
   * @param menuFactory The object factory that creates the sub menu.
   */
  public SubMenuBuilder(@NotNull final ObjectFactory menuFactory) {
    // Each builder has its own assigner; its items get mnemonics only when release is called.
    this.resources = MnemonicAssigner.create();
    this.factory = menuFactory;
  }

  /**
   * Requests that a separator should be created.
   * The request is ignored if no object item is currently created.
   */
  public void requestSeparator() {
    // Ignored while the menu is empty, so a menu never starts with a separator; repeated requests
    // before the next item still yield one separator.
    if (this.menu != null && this.menu.getItemCount() > 0) {
      this.pendingSeparator = true;
    }
  }

  /**
   * Adds a menu item for the given action.
   *
   * @param action The action for which to create the item.
   */
  public void addAction(final UiAction action) {
    this.flushSeparator();
    final Menu parent = this.getOrCreateMenu();
    final MenuItem item = ActionWidgets.createMenuItem(action, parent);
    this.resources.addMenuItem(item);
  }

  /**
   * Adds a label item with the given name.
   * The label item is a disabled (grayed) object item.
   *
   * @param name The name of the label.
   */
  public void addLabel(final String name) {
    this.flushSeparator();
    final Menu parent = this.getOrCreateMenu();
    // Style 8 is SWT.PUSH; the label is not registered for mnemonics.
    final MenuItem item = new MenuItem(parent, 8);
    item.setEnabled(false);
    item.setText(name);
  }

  /**
   * Adds a sub menu and returns its container.
   *
   * @param name The name of the sub menu.
   * @return The created sub menu.
   */
  public Menu addSubMenu(final String name) {
    this.flushSeparator();
    final Menu parent = this.getOrCreateMenu();
    return createSubMenu(name, parent, this.resources);
  }

  /**
   * Gets the menu, creating it if it does not exist yet.
   *
   * @return The menu.
   */
  public Menu getMenu() {
    // A pending separator is flushed here too, so items a caller adds directly to the returned
    // menu come after it.
    this.flushSeparator();
    return this.getOrCreateMenu();
  }

  /**
   * Creates mnemonics for the menu items.
   *
   * @see MnemonicAssigner#assign()
   */
  public void release() {
    this.resources.assign();
  }

  /**
   * Gets the current menu or creates a new menu if no menu exists.
   *
   * @return The current or created menu.
   */
  @NotNull
  private Menu getOrCreateMenu() {
    if (this.menu == null) {
      // The factory is invoked at most once per builder, on the first item added.
      this.menu = (Menu)this.factory.createObject();
    }
    final Menu menu = this.menu;
    return menu;
  }

  /**
   * Creates the separator if an earlier call has requested a separator.
   */
  private void flushSeparator() {
    if (!this.pendingSeparator) {
      return;
    }
    final Menu menu = this.getOrCreateMenu();
    // Style 2 is SWT.SEPARATOR; it is only created when an item follows, so a trailing separator
    // never appears.
    new MenuItem(menu, 2);
    this.pendingSeparator = false;
  }
}
