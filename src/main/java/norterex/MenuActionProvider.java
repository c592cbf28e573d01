/*
 * Exposes the actions registered in an ActionLookup and names each one after its menu item.
 */
package norterex;

import java.util.HashSet;
import java.util.Set;

public class MenuActionProvider implements ActionProvider {
    private final ActionLookup actionSource;
    private final MenuItemNamer menuItemNames;

    public MenuActionProvider(ActionLookup actionSource, MenuItemNamer menuItemNames) {
        this.actionSource = actionSource;
        this.menuItemNames = menuItemNames;
    }

    @Override
    public Set getActions() {
        Set keys = actionSource.keys();
        // Keys whose lookup returns null are skipped, and each found action must carry the very id
        // object it was found under.
        Set result = new HashSet(keys.size());

        for (ActionId id : (Set<ActionId>) keys) {
            UiAction action = actionSource.find(id);
            if (action != null) {
                result.add(action);
                Assertions.check(action.getActionId() == id);
            }
        }
        return result;
    }

    @Override
    public String getActionName(UiAction action) {
        ActionId id = action.getActionId();
        Assertions.check(id != null);

        // May return null; ActionSearchPanel leaves such actions out of the search.
        return menuItemNames.getMenuItemName(id);
    }
}
