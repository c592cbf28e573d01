/*
 * Walks a menu tree and builds a path string for each action from the names of its enclosing
 * groups followed by the action's display name, then hands that string to addEntry. A group's name
 * is pushed when the group is entered and popped when it is left, so the prefix list always
 * matches the current nesting. collectActions runs this walk with the map-filling subclass and
 * returns the action-to-path map.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public abstract class ActionPathCollector extends MenuVisitor {
    static final Logger2 log = LoggerFactory.getLogger("q.menuStructure");
    private final List pathPrefixes;
    private final ActionNameProvider namer;

    protected abstract void addEntry(String path, ActionId action);

    public static Map collectActions(MenuBuilder2 menu, ActionNameProvider namer) {
        Map actionToPath = new HashMap();
        Map pathToAction = new HashMap();
        menu.visitAll(new ActionMapCollector(namer, actionToPath, pathToAction));
        // The path-to-action map serves only to detect duplicate paths and is dropped after the
        // walk.
        return actionToPath;
    }

    public ActionPathCollector(@NotNull ActionNameProvider namer) {
        this.pathPrefixes = new ArrayList();
        this.namer = namer;
    }

    @Override
    public void visitAction(@NotNull ActionId action) {
        // Example: an action named "PDF" inside group "File" and then group "Export" gets the path
        // "File | Export | PDF".
        StringBuilder builder = new StringBuilder();
        Iterator it = this.pathPrefixes.iterator();

        while(it.hasNext()) {
            String prefix = (String)it.next();
            builder.append(prefix);
        }

        String name = this.namer.nameOf(action);
        // drop a trailing ellipsis from the action name
        if (name.endsWith(DialogStrings.ellipsis)) {
            name = name.substring(0, name.length() - DialogStrings.ellipsis.length());
        }

        builder.append(name);
        this.addEntry(builder.toString(), action);
    }

    @Override
    public void visitGroup(@NotNull MenuStructure group) {
        this.pathPrefixes.add(group.getName() + " | ");
        super.visitGroup(group);
        // Removing the last prefix restores the list for the next sibling group. This relies on
        // super.visitGroup returning normally.
        this.pathPrefixes.remove(this.pathPrefixes.size() - 1);
    }
}
