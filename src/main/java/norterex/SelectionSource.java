/*
 * Graph table of a JournalTab that chooses which rows are selected after its rows are replaced. It
 * uses the panel's currentSelection when that commit is present, and otherwise the previous
 * selection.
 */
package norterex;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

class SelectionSource extends GraphPanel {
    final JournalTab tab;

    SelectionSource(JournalTab tab, Composite parent, CellRenderer renderer) {
        super(parent, renderer);
        this.tab = tab;
    }

    // Restores the selection after the rows were replaced, preferring a requested commit.
    @Override
    protected Set replaceItems(@NotNull List items) {
        // Keys are taken before the super call, while the old rows are still selected.
        Set keys = this.tab.panel.collectKeys();
        boolean hadPublished = false;
        Iterator iterator = this.tab.panel.table.getSelectedItems().iterator();

        while(iterator.hasNext()) {
            CommitNode2 node = (CommitNode2)iterator.next();
            // Published rows are not kept by key; if any was selected, the first published row of
            // the new list is selected instead.
            if (node.isPublished()) {
                hadPublished = true;
                keys.remove(node.getCommitRef());
            }
        }

        super.replaceItems(items);
        // Example: old selection {P published, B}, currentSelection absent, new rows N, Q
        // published, B: the result is {Q, B}.
        if (this.tab.panel.currentSelection != null && AbstractCommitPanel.indexByKey(((AbstractCommitPanel)
                this.tab.panel).table.getItems()).containsKey(this.tab.panel.currentSelection)) {
            return this.tab.panel.resolveSelection(Collections.singleton(((AbstractCommitPanel)
                    this.tab.panel).currentSelection), false);
        } else {
            return this.tab.panel.resolveSelection(keys, hadPublished);
        }
    }
}
