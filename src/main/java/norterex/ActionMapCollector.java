/*
 * Records each visited menu action in two caller-supplied maps, action to path and path to action,
 * and logs an error when either key was already present. In both maps the later put replaces the
 * earlier value.
 */
package norterex;

import java.util.Map;

final class ActionMapCollector extends ActionPathCollector {
    final Map actionToPath;
    final Map pathToAction;

    ActionMapCollector(ActionNameProvider namer, Map actionToPath, Map pathToAction) {
        super(namer);
        this.actionToPath = actionToPath;
        this.pathToAction = pathToAction;
    }

    @Override
    protected void addEntry(String path, ActionId action) {
        String old = (String)this.actionToPath.put(action, path);
        if (old != null) {
            ActionPathCollector.log.error("Duplicate action " + action.toString() + ": " + old + " vs. " + path);
        }

        // This check is separate from the first one, so a single call can log two errors: one for
        // a repeated action and one for a repeated path.
        ActionId old2 = (ActionId)this.pathToAction.put(path, action);
        if (old2 != null) {
            ActionPathCollector.log.error("Duplicate action " + old2 + ": " + path);
        }

    }
}
