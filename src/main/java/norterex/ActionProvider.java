/*
 * Supplies the set of actions a user can search and the display name shown for each one.
 */
package norterex;

import java.util.Set;

public interface ActionProvider {
    Set getActions();

    String getActionName(UiAction action);
}
