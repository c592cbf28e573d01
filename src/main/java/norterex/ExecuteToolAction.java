/*
 * Confirmed action that, once confirmed, passes its stored map, key set and two lists to the
 * owning ToolInvocation's executeTool.
 */
package norterex;

import java.util.List;
import java.util.Map;
import java.util.Set;

class ExecuteToolAction extends ConfirmedAction {

    final Map map;
    final Set seenKeys;
    final List items;
    final List extras;
    final ToolInvocation owner;

    ExecuteToolAction(ToolInvocation owner, Map map, Set set, List list, List obj) {
        this.owner = owner;
        this.map = map;
        seenKeys = set;
        items = list;
        extras = obj;
    }

    @Override
    protected void onConfirmed() {
        owner.executeTool(map, seenKeys, items, extras);
    }
}
