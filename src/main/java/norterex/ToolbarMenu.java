/*
 * Action whose effect depends on where it was invoked. createToolbarMenu tags the menus it builds
 * with the miratra.toolbar data key. When the action fires from an item of such a menu, it stores
 * its constructor value in the one-element state array before handing that array to applyState.
 * Invoked from anywhere else, applyState gets the array with its previous value, which starts at
 * 0.
 */
package norterex;

import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.jetbrains.annotations.NotNull;

public abstract class ToolbarMenu extends UiAction {

  private final int[] state = new int[1];
  private final int value;


  protected abstract void applyState(int[] state);


  public static Menu createToolbarMenu(@NotNull ActionId action, @NotNull ActionLookup actions, @NotNull Shell parent) {
    MenuBuilder builder = new MenuBuilder(false, parent);
    builder.addNonDefault(actions.get(action));

    Menu menu = builder.getMenu();
    menu.setData("miratra.toolbar", Boolean.TRUE);
    return menu;
  }


  protected ToolbarMenu(int value) {
    this.value = value;
  }


  @Override
  protected final void executeAction() {
    Widget currentWidget = getCurrentWidget();
    if (currentWidget instanceof MenuItem) {
      Menu parent = ((MenuItem)currentWidget).getParent();
      if (Boolean.TRUE.equals(parent.getData("miratra.toolbar"))) {
        state[0] = value;
      }
    }
    applyState(state);
  }

}
