/*
 * Static helpers that build SWT pop-up menus, place them and show them. createMenu lets a
 * PopupMenuShower fill a new menu and calls it again once that menu is disposed. The show methods
 * place the menu just under a control or tool item, or at a given point. Every helper that builds
 * its own menu asks for it to be disposed after it hides. A MenuFiller is first wrapped in a
 * MenuProviderAdapter. showWithLocation also keeps at most one such menu per shell through the
 * shell's showingMenu data.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PopupMenus {
   
   private static final Logger2 log = LoggerFactory.getLogger("q.menu");
   
   public static void showMenuBelow(@NotNull Control control, @NotNull Menu menu, boolean disposeOnHide) {
      Rectangle bounds = control.getBounds();
      // Bounds are in parent coordinates, so the bottom-left corner is mapped to display
      // coordinates: bounds with x 10, y 20 and height 30 give the point (10, 50) in the parent
      // before mapping.
      openMenu(menu, control.getDisplay().map(control.getParent(), null, bounds.x, bounds.y + bounds.height), disposeOnHide);
   }
   
   public static void showMenuForControl(@NotNull Control control, @NotNull PopupMenuShower shower) {
      showMenuBelow(control, createMenu(shower, control.getShell(), null), true);
   }
   
   public static void showMenuBelowItem(@NotNull ToolItem item, @NotNull Menu menu, boolean disposeOnHide) {
      Rectangle bounds = item.getBounds();
      openMenu(menu, item.getDisplay().map(item.getParent(), null, bounds.x, bounds.y + bounds.height), disposeOnHide);
   }
   
   public static void showPopupForItem(@NotNull ToolItem item, @NotNull MenuFiller menuFiller,
      @NotNull Shell shell) {
      showMenuForItem(item, wrapProvider(menuFiller), shell);
   }
   
   public static void showMenuForItem(@NotNull ToolItem item, @NotNull PopupMenuShower shower,
      @NotNull Shell shell) {
      showMenuBelowItem(item, createMenu(shower, shell, null), true);
   }
   
   public static void disposeOnHide(@NotNull Menu menu) {
      menu.addListener(SWT.Hide, e -> {
         // Disposal is deferred through asyncExec so the menu still exists while its other Hide
         // listeners run.
         e.display.asyncExec(() -> menu.dispose());
      });
   }
   
   public static void showPopup(@NotNull MenuFiller menuFiller, @NotNull Point location, Shell shell) {
      showPopupMenu(wrapProvider(menuFiller), location, shell);
   }
   
   public static void showPopupMenu(@NotNull PopupMenuShower shower, @NotNull Point location, Shell shell) {
      showWithLocation(shower, location, null, shell);
   }
   
   public static void showPopupRelative(@NotNull PopupMenuShower shower, @NotNull Point location,
      @NotNull Control control) {
      Shell shell = control.getShell();
      // The menu opens at the display point, while showAt receives the original control-relative
      // point.
      showWithLocation(shower, control.toDisplay(location), location, shell);
   }
   
   @NotNull
   private static PopupMenuShower wrapProvider(@NotNull MenuFiller menuFiller) {
      return new MenuProviderAdapter(menuFiller);
   }
   
   @NotNull
   private static Menu createMenu(@NotNull PopupMenuShower shower, Shell shell, @Nullable Point location) {
      // The shower fills the menu first and is called again with releaseMenu once the menu is disposed.
      Menu menu = new Menu(shell, SWT.POP_UP);
      shower.showAt(menu, location);
      menu.addListener(SWT.Dispose, e -> shower.releaseMenu(menu));
      return menu;
   }
   
   private static void showWithLocation(@NotNull PopupMenuShower shower, @NotNull Point location,
      @Nullable Point relativeTo, @NotNull Shell shell) {
      // A second request while a menu from here is still registered on the shell is ignored rather
      // than stacking menus.
      if (shell.getData("showingMenu") != null) {
         log.debug("Shell " + Debug.describe(shell) + " already shows popup menu");
         return;
      }
      Menu menu = createMenu(shower, shell, relativeTo);
      shell.setData("showingMenu", menu);
      Listener unhookListener = e -> {
         // Reading data from a disposed shell would throw an SWTException, so the flag is left
         // alone in that case.
         if (shell.isDisposed()) return;
         if (shell.getData("showingMenu") != null) {
            log.debug("Popup disposed for shell " + Debug.describe(shell));
            shell.setData("showingMenu", null);
         }
      };
      // Hooked on both Hide and Dispose so the flag clears as soon as the menu closes, and also if
      // the menu is disposed without being hidden.
      menu.addListener(SWT.Hide, unhookListener);
      menu.addListener(SWT.Dispose, unhookListener);
      log.debug("Showing popup for shell " + Debug.describe(shell));
      openMenu(menu, location, true);
   }
   
   private static void openMenu(@NotNull Menu menu, @NotNull Point location, boolean disposeOnHide) {
      menu.setLocation(location);
      if (disposeOnHide) disposeOnHide(menu);
      menu.setVisible(true);
   }
}
