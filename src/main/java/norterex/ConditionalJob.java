/*
 * An enablement rule whose condition holds when at least one child radio button is both enabled
 * and selected.
 */
package norterex;

import java.util.Iterator;
import java.util.List;

final class ConditionalJob extends EnablementRule {
    final List children;

    ConditionalJob(List items, ItemAction[] actions, List children) {
        super(items, actions);
        this.children = children;
    }

    @Override
    protected boolean evaluate() {
        Iterator iterator = this.children.iterator();

        RadioButtonField child;
        // Skips children that are disabled or unselected. An empty list yields false, and the
        // first child that is both enabled and selected returns true.
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            // Each element of children must be a RadioButtonField, or this cast throws.
            child = (RadioButtonField) iterator.next();
        } while (!child.isEnabled() || !child.isSelected());

        return true;
    }
}
