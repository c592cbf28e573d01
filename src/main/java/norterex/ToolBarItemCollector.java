/*
 * Turns stored toolbar items into editor rows appended to the given list. Separators always become
 * new separator entries, while actions pass through the panel's addIfVisible, using the set as the
 * filter.
 */
package norterex;

import java.util.List;
import java.util.Set;

class ToolBarItemCollector implements ToolBarVisitor {
    final List items;
    final Set selection;
    final ToolBarPanel owner;

    ToolBarItemCollector(ToolBarPanel owner, List items, Set selection) {
        this.owner = owner;
        this.items = items;
        this.selection = selection;
    }

    @Override
    public void visitStretching(boolean stretching) {
        this.items.add(this.owner.createSeparator(stretching));
    }

    @Override
    public void visitAction(ActionId action) {
        // A null set admits every action, but addIfVisible can still leave out actions that have
        // no description.
        this.owner.addIfVisible(action, this.selection, this.items);
    }
}
