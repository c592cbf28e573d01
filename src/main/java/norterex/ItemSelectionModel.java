/*
 * Action context that mirrors the selection of a CommitListTree. On each selection event it reads
 * the selected paths and, only when they differ from the last list seen, rebuilds the list of
 * their last nodes and fires a context change.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ItemSelectionModel extends ActionContext {
    private final CommitListTree source;
    private final List lastSource;
    private final List items;

    public ItemSelectionModel(@NotNull CommitListTree source) {
        this.lastSource = new ArrayList();
        this.items = new ArrayList();
        this.source = source;
        source.addSelectionListener((SelectionListener3) this::updateItems);
    }

    @Nullable
    public TreeNode getSelectedItem() {
        // Null when nothing or more than one node is selected; for example, three selected paths
        // give null.
        return this.items.size() == 1 ? (TreeNode) this.items.get(0) : null;
    }

    public int getItemCount() {
        return this.items.size();
    }

    private void updateItems() {
        List selectedPaths = this.source.getSelectedPaths();
        // Lists compare element by element in order, so an event that repeats the same selection
        // fires nothing.
        if(!Objects.equals(this.lastSource, selectedPaths)) {
            this.lastSource.clear();
            // Stores a copy of the paths for the next comparison.
            this.lastSource.addAll(selectedPaths);
            this.items.clear();
            Iterator item = selectedPaths.iterator();

            while(item.hasNext()) {
                TreePath path = (TreePath) item.next();
                TreeNode item1 = path.getLastNode();
                this.items.add(item1);
            }

            this.fireContextChanged();
        }
    }
}
