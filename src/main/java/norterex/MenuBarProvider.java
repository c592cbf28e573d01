/*
 * Lazily supplies the shell's menu bar as the target for built menus.
 */
package norterex;

import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

class MenuBarProvider
  implements MenuProvider {
  private Menu menu;
  final Shell shell;
  final MenuBuilder2 owner;

  MenuBarProvider(final MenuBuilder2 owner, final Shell shell) {
    this.owner = owner;
    this.shell = shell;
  }

  @Override
  @NotNull
  public Menu getMenu() {
    if (this.menu == null) {
      // This runs only on first use. An existing bar is reused after all its items are disposed;
      // otherwise a new menu is made and installed as the bar. Later calls return that menu
      // unchanged.
      this.menu = this.shell.getMenuBar();
      if (this.menu != null) {
        final MenuItem[] items = this.menu.getItems();
        for (final MenuItem item : items) {
          item.dispose();
        }
      } else {
        this.menu = new Menu(this.shell, 2);
        this.shell.setMenuBar(this.menu);
      }
    }
    final Menu menu = this.menu;
    return menu;
  }
}
